package com.renvifen.core.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.invite.contacts.SmsInviteHistory;
import com.renvifen.core.modules.invite.widgets.ContactView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A dialog listing contacts to invite. Rows of contacts already invited are disabled and show the
 * disabled text. Setting the contact listener reads the address book, keeping its contacts when
 * PHONE is among the types and the phone predicate accepts them; the dialog is then built and the
 * listener told, so it can be shown. Facebook contacts are added by the caller.
 */
public class ContactDialogBuilder extends ListBodyDialogBuilder<Contact> {
    public interface ContactDialogOnClickListener extends ListBodyDialogOnClickListener<Contact> {
    }

    private EnumSet<ContactManager.ContactType> types;
    private String text;
    private String disabledText;
    private Predicate<PhoneContact> phonePredicate;

    public ContactDialogBuilder(Activity activity, int theme) {
        super(activity, theme);
    }

    public ContactDialogBuilder withEnumSet(EnumSet<ContactManager.ContactType> types) {
        this.types = types;
        return this;
    }

    public ContactDialogBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public ContactDialogBuilder withDisabledtext(String disabledText) {
        this.disabledText = disabledText;
        return this;
    }

    public ContactDialogBuilder withPhonePredicate(Predicate<PhoneContact> phonePredicate) {
        this.phonePredicate = phonePredicate;
        return this;
    }

    public ContactDialogBuilder setContactListener(final ContactManager.ContactListener listener) {
        withProvider(new ContactView.ContactViewProvider(text) {
            @Override
            public ContactView typedRecycle(LayoutInflater inflater, ContactView convertView, ViewGroup parent, Contact item) {
                ContactView view = super.typedRecycle(inflater, convertView, parent, item);
                boolean invited = SmsInviteHistory.getInviteHistory().mostRecentInvite(item) != null;
                view.setEnabled(!invited);
                if (invited) {
                    view.setActionText(disabledText);
                }
                return view;
            }
        });
        final List<Contact> loaded = new ArrayList<Contact>();
        ContactManager.getPhoneContacts(activity, new PhoneContact.ContactCallback() {
            @Override
            public void onContact(PhoneContact contact) {
                if (types.contains(ContactManager.ContactType.PHONE) && phonePredicate.apply(contact)) {
                    loaded.add(contact);
                }
            }

            @Override
            public void onComplete() {
                addItems(loaded);
                create();
                listener.onContactsLoaded(loaded);
            }
        });
        return this;
    }
}
