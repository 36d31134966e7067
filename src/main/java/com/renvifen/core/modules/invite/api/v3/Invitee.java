/*
 * Flattens a Contact into the fields an invitation request sends. Only the fields of the contact's
 * kind are filled, and the rest stay null.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.invite.contacts.PhoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * One person in an invitation request: an address-book entry or a Facebook friend.
 */
public class Invitee {
    @Expose
    private String name;
    @Expose
    private String phoneNumber;
    @Expose
    private String email;
    @Expose
    private String facebookId;

    public Invitee(Contact contact) {
        name = contact.getName();
        // A PhoneContact gives its number and its e-mail, which is null unless
        // InviteHelper.findEmail has set it. A FacebookContact gives its uid as a string. Any
        // other kind carries only the name.
        if (contact instanceof PhoneContact) {
            phoneNumber = ((PhoneContact) contact).getPhoneNumber();
            email = ((PhoneContact) contact).getEmail();
        } else if (contact instanceof FacebookContact) {
            facebookId = String.valueOf(((FacebookContact) contact).getFacebookUid());
        }
    }

    /**
     * One Invitee per contact, in list order; an empty list gives an empty list.
     */
    public static List<Invitee> fromContactList(List<Contact> contacts) {
        List<Invitee> invitees = new ArrayList<Invitee>();
        for (Contact contact : contacts) {
            invitees.add(new Invitee(contact));
        }
        return invitees;
    }

    /**
     * Null for address-book invitees.
     */
    public String getFacebookId() {
        return facebookId;
    }
}
