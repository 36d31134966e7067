package com.renvifen.core.social.contacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.internal.util.Predicate;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.invite.contacts.SmsInviteHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactFilterBuilderTest {

    @Test
    public void keepsOnlyDomesticMobilesNotInvitedLately() {
        Predicate<PhoneContact> filter = new PhoneContactFilterBuilder().excludeInvitedAfter(new Date(System.currentTimeMillis() - 1000000))
                .matchAny(PhoneContactType.MOBILE).matchDomestic().excludeSpecialNumbers().build();
        PhoneContact invited = new PhoneContact(5, "Eve", "555 000 1111", Phone.TYPE_MOBILE, null);
        SmsInviteHistory.getInviteHistory().recordInvite(invited, new Date());

        assertTrue(filter.apply(new PhoneContact(1, "Al", "(555) 123-4567", Phone.TYPE_MOBILE, null)));
        assertFalse(filter.apply(new PhoneContact(2, "Bo", "555 123 4567", Phone.TYPE_HOME, null)));
        assertFalse(filter.apply(new PhoneContact(3, "Cy", "+44 20 7946 0000", Phone.TYPE_MOBILE, null)));
        assertFalse(filter.apply(new PhoneContact(4, "Di", "611", Phone.TYPE_MOBILE, null)));
        assertFalse(filter.apply(invited));
    }
}
