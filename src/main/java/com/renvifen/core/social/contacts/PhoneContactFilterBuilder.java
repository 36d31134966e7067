package com.renvifen.core.social.contacts;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.util.Predicate;
import com.renvifen.core.Application;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.invite.contacts.SmsInviteHistory;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a filter of address-book contacts for SMS invites. Every rule added must hold.
 */
public class PhoneContactFilterBuilder {
    /**
     * Numbers with fewer digits are short codes or service numbers.
     */
    private static final int MIN_DIGITS = 7;
    /**
     * The country calling code at the start of an international number: 1 and 7 stand alone, the
     * listed pairs are two-digit codes, and every other code has three digits.
     */
    private static final Pattern CALLING_CODE = Pattern.compile("^\\+(1|7|2[07]|3[0-469]|4[013-9]|5[1-8]|6[0-6]|8[1246]|9[0-58]|\\d{3})");

    private Date invitedAfter;
    private PhoneContactType[] types;
    private boolean domestic;
    private boolean noSpecial;

    /**
     * Leaves out contacts sent an SMS invite after this date.
     */
    public PhoneContactFilterBuilder excludeInvitedAfter(Date date) {
        invitedAfter = date;
        return this;
    }

    public PhoneContactFilterBuilder matchAny(PhoneContactType... types) {
        this.types = types;
        return this;
    }

    /**
     * Keeps numbers without an international prefix, or with the calling code of the device's
     * own number.
     */
    public PhoneContactFilterBuilder matchDomestic() {
        domestic = true;
        return this;
    }

    public PhoneContactFilterBuilder excludeSpecialNumbers() {
        noSpecial = true;
        return this;
    }

    public Predicate<PhoneContact> build() {
        final Date after = invitedAfter;
        final PhoneContactType[] kinds = types;
        final String home = domestic ? ownPrefix() : null;
        final boolean checkDomestic = domestic;
        final boolean checkSpecial = noSpecial;
        return new Predicate<PhoneContact>() {
            @Override
            public boolean apply(PhoneContact contact) {
                String number = contact.getPhoneNumber();
                if (number == null) {
                    return false;
                }
                if (after != null) {
                    Date last = SmsInviteHistory.getInviteHistory().mostRecentInvite(contact);
                    if (last != null && last.after(after)) {
                        return false;
                    }
                }
                if (kinds != null && !matches(kinds, contact.getPhoneType())) {
                    return false;
                }
                String digits = normalize(number);
                if (checkDomestic && digits.startsWith("+") && (home == null || !digits.startsWith(home))) {
                    return false;
                }
                return !checkSpecial || digits.replace("+", "").length() >= MIN_DIGITS;
            }
        };
    }

    private static boolean matches(PhoneContactType[] kinds, int type) {
        for (PhoneContactType kind : kinds) {
            if (kind.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Digits only, with a leading "+" for international numbers ("00" counts as "+").
     */
    static String normalize(String number) {
        String digits = number.replaceAll("[^0-9+]", "");
        return digits.startsWith("00") ? "+" + digits.substring(2) : digits;
    }

    /**
     * The calling code, with its "+", of the device's own number in international form, or null
     * when unknown.
     */
    private static String ownPrefix() {
        try {
            TelephonyManager tm = (TelephonyManager) Application.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String own = tm.getLine1Number();
            if (own != null) {
                Matcher code = CALLING_CODE.matcher(normalize(own));
                return code.find() ? code.group() : null;
            }
        } catch (SecurityException noPermission) {
            // without the phone-state permission, international numbers count as foreign
        }
        return null;
    }
}
