/*
 * Checks the display names of commodity keys parsed from server strings: Coins is singular for one
 * and plural for five, NoAds has a fixed label, CandyLandMachine reads a string resource, and
 * Mystery gives back its key.
 */
package com.renvifen.core.inventory.api;

import static org.junit.Assert.assertEquals;

import com.cydero.skeeball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommodityKeyTest {

    @Test
    public void keysFromTheServerResolveTheirDisplayNames() {
        assertEquals("Coin", CommodityKey.fromString("Coins").getName(1));
        assertEquals("Coins", CommodityKey.fromString("Coins").getName(5));
        assertEquals("Remove Ads", CommodityKey.fromString("NoAds").getName(3));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.commodity_key_candyland),
                CommodityKey.fromString("CandyLandMachine").getName());
        assertEquals("Mystery", CommodityKey.fromString("Mystery").getName());
    }
}
