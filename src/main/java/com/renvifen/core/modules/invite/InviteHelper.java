/*
 * Sends one SMS text to each address-book invitee and records each send in SmsInviteHistory. It
 * also fills in a PhoneContact's e-mail from the contacts provider. Both methods catch runtime
 * failures and log them with Timber instead of passing them to the caller.
 */
package com.renvifen.core.modules.invite;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.renvifen.core.Application;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.invite.contacts.SmsInviteHistory;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Sends SMS invites and looks up address-book details.
 */
final class InviteHelper {
    private InviteHelper() {
    }

    /**
     * Texts the body to every phone contact and records when each was invited.
     */
    static void dispatchSMS(List<Contact> invitees, String body) {
        SmsManager sms = SmsManager.getDefault();
        Date now = new Date();
        // Only a PhoneContact has a number; any other kind is skipped and gets no history entry.
        for (Contact contact : invitees) {
            if (contact instanceof PhoneContact) {
                String number = ((PhoneContact) contact).getPhoneNumber();
                try {
                    // Index 0 of calculateLength is the number of SMS parts the body needs. A
                    // one-part body goes as a plain text, and a longer one is split by
                    // divideMessage and sent as a multipart message.
                    if (SmsMessage.calculateLength(body, false)[0] <= 1) {
                        sms.sendTextMessage(number, null, body, null, null);
                    } else {
                        sms.sendMultipartTextMessage(number, null, sms.divideMessage(body), null, null);
                    }
                    // Reached only if sending did not throw; every contact of one call gets the
                    // same timestamp.
                    SmsInviteHistory.getInviteHistory().recordInvite(contact, now);
                } catch (RuntimeException e) {
                    Timber.e(e, "SMS invite not sent");
                }
            }
        }
    }

    /**
     * Sets the contact's first address-book e-mail on it, if it has one.
     */
    static void findEmail(PhoneContact contact) {
        Cursor cursor = null;
        try {
            cursor = Application.getContext().getContentResolver().query(Email.CONTENT_URI, new String[]{Email.ADDRESS},
                    Email.CONTACT_ID + " = ?", new String[]{String.valueOf(contact.getId())}, null);
            // Only the first matching row is used; without a row the contact's e-mail stays as it
            // was.
            if (cursor != null && cursor.moveToFirst()) {
                contact.setEmail(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            Timber.e(e, "Could not read the contact's e-mail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
