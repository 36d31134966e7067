package com.renvifen.core.social.contacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Address-book phone number kinds, by their ContactsContract type.
 */
public enum PhoneContactType {
    MOBILE(Phone.TYPE_MOBILE),
    WORK_MOBILE(Phone.TYPE_WORK_MOBILE);

    private final int type;

    PhoneContactType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
