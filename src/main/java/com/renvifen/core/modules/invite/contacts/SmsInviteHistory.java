/*
 * Keeps the time in milliseconds of the last SMS invite for each phone number. A number shared by
 * two contacts has one entry, and non-phone contacts have none.
 */
package com.renvifen.core.modules.invite.contacts;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvifen.core.Application;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * When each phone number was last sent an SMS invite, kept in its own preferences file.
 */
public class SmsInviteHistory {
    private static SmsInviteHistory instance;
    /**
     * Read on the first getInviteHistory call, so Application's context must be available by then.
     */
    private final SharedPreferences store = Application.getContext().getSharedPreferences("smsInviteHistory", Context.MODE_PRIVATE);

    public static SmsInviteHistory getInviteHistory() {
        if (instance == null) {
            instance = new SmsInviteHistory();
        }
        return instance;
    }

    @Nullable
    public Date mostRecentInvite(Contact contact) {
        String number = numberOf(contact);
        // 0 stands for no entry, so a stored time of 0 would also read as never invited.
        long time = number == null ? 0 : store.getLong(number, 0);
        return time == 0 ? null : new Date(time);
    }

    public void recordInvite(Contact contact, Date date) {
        String number = numberOf(contact);
        if (number != null) {
            // apply writes in the background; a later invite of the same number overwrites the
            // earlier time.
            store.edit().putLong(number, date.getTime()).apply();
        }
    }

    private static String numberOf(Contact contact) {
        return contact instanceof PhoneContact ? ((PhoneContact) contact).getPhoneNumber() : null;
    }
}
