/*
 * Checks SkeeballCommodityParser against commodities deserialized with the app's Gson parser. A
 * known supply key must yield quantity text listing the item's name, a caption, "x3" and the key,
 * a key string must map to its enum item, and a non-supply key must yield null.
 */
package com.cydero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvifen.core.api.JsonParser;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkeeballCommodityParserTest {
    /**
     * The JSON is built by concatenation, so key must contain no quotes. Quantity is fixed at 3,
     * which the parser shows as "x3".
     */
    private static StoreCommodity commodity(String key) {
        return JsonParser.getDeserializingInstance().fromJson("{\"CommodityKey\":\"" + key + "\",\"Quantity\":3}", StoreCommodity.class);
    }

    @Test
    public void supplyItemsParseIntoTheirCommodityKeys() {
        SkeeballCommodityParser parser = new SkeeballCommodityParser();

        assertEquals(Arrays.asList("STRAIGHT SHOT", "Rolls dead straight", "x3", "StraightShot"),
                parser.getQuantityText(commodity("StraightShot")).getTitleList());
        assertEquals(SkeeballCommodityParser.SkeeballSupplyItem.MULTI_BALL,
                SkeeballCommodityParser.SkeeballSupplyItem.forCommodityKeyString("MultiBall"));
        assertNull(parser.getQuantityText(commodity("Tickets")));
    }
}
