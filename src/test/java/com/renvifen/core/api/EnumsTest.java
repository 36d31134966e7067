/*
 * Checks that a purchase context yields the name of where the purchase happened, whether it is
 * looked up by its value or read from the constant itself.
 */
package com.renvifen.core.api;

import static org.junit.Assert.assertEquals;

import com.renvifen.core.api.Enums.IapContext;

import org.junit.Test;

public class EnumsTest {

    @Test
    public void purchaseSourceNamesThePlaceOfThePurchase() {
        assertEquals("slot", IapContext.getSource(IapContext.SLOT_MACHINE.getValue()));
        assertEquals("menu", IapContext.IAP_SCREEN.getSource());
        assertEquals("unknown", IapContext.getSource(IapContext.FAST_TRACK_MORE.getValue()));
    }
}
