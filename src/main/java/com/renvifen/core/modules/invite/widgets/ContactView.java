/*
 * A list row that shows a Contact's name and avatar through setItem, with an action label that
 * ContactViewProvider sets to one fixed text for every row. Selection and enabled state come
 * through the standard View setters: activation swaps the check image, and disabling halves the
 * opacity.
 */
package com.renvifen.core.modules.invite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.viewutils.interfaces.Populatable;
import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.util.Avatars;

/**
 * A contact row: avatar, name, an action label, and a check mark for the list's selection.
 * Disabled rows are dimmed.
 */
public class ContactView extends LinearLayout implements Populatable<Contact> {
    private ImageView avatar;
    private TextView name;
    private TextView action;
    private ImageView check;

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.textView);
        action = (TextView) findViewById(R.id.button);
        check = (ImageView) findViewById(R.id.contact_check);
    }

    @Override
    public void setItem(Contact item) {
        name.setText(item.getName());
        Avatars.setAvatar(avatar, item.getPictureUrl(), R.drawable.unknown_user);
    }

    public void setActionText(String text) {
        action.setText(text);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Keeps the check mark in step with the activated state: filled when activated, blank
        // otherwise.
        check.setImageResource(activated ? R.drawable.circle_check_indicator : R.drawable.circle_check_indicator_blank);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The whole row, children included, is drawn at half opacity while disabled.
        setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Supplies ContactView rows from the single contact_view layout and stamps the same button
     * text on each.
     */
    public static class ContactViewProvider extends ModelDrivenPopulatableProvider<Contact, ContactView> {
        private final String buttonText;

        public ContactViewProvider(String buttonText) {
            this.buttonText = buttonText;
        }

        @Override
        protected int[] defineLayouts() {
            return new int[]{R.layout.contact_view};
        }

        @Override
        public int getLayout(Contact item) {
            return R.layout.contact_view;
        }

        @Override
        public ContactView typedRecycle(LayoutInflater inflater, ContactView convertView, ViewGroup parent, Contact item) {
            // The label is applied after the super call has populated the view, for new and reused
            // views alike.
            ContactView view = super.typedRecycle(inflater, convertView, parent, item);
            view.setActionText(buttonText);
            return view;
        }
    }
}
