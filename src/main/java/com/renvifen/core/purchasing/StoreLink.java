package com.renvifen.core.purchasing;

import com.cydero.functional.Function;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The store a SKU belongs to is part of its name; catalogue SKUs name the Google store.
 */
public class StoreLink {
    private static final String GOOGLE = ".goog.";
    private static final String AMAZON = ".amzn.";

    /**
     * Turns a catalogue SKU into the SKU of the store this build sells through.
     */
    public static final Function<String, String> CONVERT_STORE_FUNCTION = new Function<String, String>() {
        @Override
        public String evaluate(String sku) {
            return Config.STORE == Enums.Store.AmazonMarketplace ? sku.replace(GOOGLE, AMAZON) : sku;
        }
    };

    /**
     * The SKUs that are set, trimmed; none for a missing list.
     */
    static List<String> cleanSkus(List<String> skus) {
        List<String> result = new ArrayList<String>();
        if (skus != null) {
            for (String sku : skus) {
                if (sku != null && !sku.trim().isEmpty()) {
                    result.add(sku.trim());
                }
            }
        }
        return result;
    }
}
