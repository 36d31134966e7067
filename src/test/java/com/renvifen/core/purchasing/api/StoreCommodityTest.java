/*
 * Checks that a store commodity parsed from JSON with a 0.5-day subscription labels its length in
 * hours: 0.5 × 24 = 12 hours.
 */
package com.renvifen.core.purchasing.api;

import static org.junit.Assert.assertEquals;

import com.renvifen.core.api.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreCommodityTest {
    @Test
    public void subscriptionUnderADayIsLabelledInHours() {
        StoreCommodity halfADay = JsonParser.getDeserializingInstance().fromJson("{\"SubscriptionLengthDays\":0.5}", StoreCommodity.class);

        assertEquals("12 hours", halfADay.getSubscriptionLength());
    }
}
