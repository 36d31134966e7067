/*
 * Gives the base display data source a map from commodity key strings to drawable resource ids,
 * covering tickets and the power-ups. The keys are read from string resources through the
 * application context, so the map needs that context when it is first requested. SkeeballAward
 * builds a key-string-to-award map. getUnderlyingStringIntegerMap passes that map, together with
 * GET_DRAWABLE_RES_ID_FUNCTION, to FP.applyCosliceMorphism and caches the result for every later
 * call.
 */
package com.cydero.game;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.skeeball.R;
import com.renvifen.core.inventory.datasources.CommodityKeyToResIdCommodityDisplayDataSource;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SkeeballCommodityDisplayDataSource extends CommodityKeyToResIdCommodityDisplayDataSource {
    private static final String TAG = SkeeballCommodityDisplayDataSource.class.getCanonicalName();

    /**
     * Null until the first getUnderlyingStringIntegerMap call. Unlike the award map, it is filled
     * without synchronization.
     */
    Map<String, Integer> underlyingStringIntegerMap = null;

    @NotNull
    @Override
    public Map<String, Integer> getUnderlyingStringIntegerMap() {
        if (underlyingStringIntegerMap == null) {
            Map<String, SkeeballAward> skeeballAwardMap = SkeeballAward.getStringSkeeballAwardMap();
            underlyingStringIntegerMap = FP.applyCosliceMorphism(SkeeballAward.GET_DRAWABLE_RES_ID_FUNCTION, skeeballAwardMap);
        }
        return underlyingStringIntegerMap;
    }

    private static String getString(int resId) {
        return Application.getContext().getString(resId);
    }

    /**
     * Each constant pairs the string resource naming a commodity key with the drawable shown for
     * that key. If two constants resolved to the same key text, the HashMap would keep only the
     * later one.
     */
    private enum SkeeballAward {
        TICKETS(R.string.award_item_key_tickets,         R.drawable.award_icon_tickets),

        // power-ups:
        TOKENS(R.string.store_item_key_tokens,           R.drawable.store_icon_tokens),
        STRAIGHT_SHOT(R.string.store_item_key_straight_shot,   R.drawable.power_up_icon_straight_shot),
        SWEET_SHOT(R.string.store_item_key_sweet_shot,      R.drawable.power_up_icon_sweet_shot),
        LANE_CHARGER(R.string.store_item_key_lane_charger,   R.drawable.power_up_icon_lane_charger),
        CLUSTER_BALL(R.string.store_item_key_cluster_ball,   R.drawable.power_up_icon_cluster_ball),
        TRIPLE_BALL(R.string.store_item_key_triple_ball,    R.drawable.power_up_icon_triple_ball),
        SLOW_TIME(R.string.store_item_key_slow_time,      R.drawable.power_up_icon_slow_time),
        MULTI_BALL(R.string.store_item_key_multi_ball,     R.drawable.power_up_icon_multi_ball)
        ;

        int keyStringResId;
        int drawableResId;
        SkeeballAward(int keyStringResId, int drawableResId) {
            this.keyStringResId = keyStringResId;
            this.drawableResId = drawableResId;
        }

        static Map<String, SkeeballAward> stringSkeeballAwardMap = null;
        /**
         * Synchronized, so the first concurrent callers build the map only once. The key strings
         * are resolved a single time and never reread.
         */
        @NotNull
        static synchronized Map<String, SkeeballAward> getStringSkeeballAwardMap() {
            if (stringSkeeballAwardMap == null) {
                stringSkeeballAwardMap = new HashMap<>();
                for (SkeeballAward skeeballAward : SkeeballAward.values()) {
                    String commodityKeyString = getString(skeeballAward.keyStringResId);
                    stringSkeeballAwardMap.put(commodityKeyString, skeeballAward);
                }
            }
            return stringSkeeballAwardMap;
        }

        /**
         * Maps an award to its drawable id; it is the function that turns each award into its icon
         * id.
         */
        static final Function<SkeeballAward, Integer> GET_DRAWABLE_RES_ID_FUNCTION = new Function<SkeeballAward, Integer>() {
            @NotNull
            @Override
            public Integer evaluate(@NotNull SkeeballAward s) {
                return s.drawableResId;
            }
        };

    }
}
