package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

/**
 * Receives the store's commodities once they are loaded.
 */
public abstract class StoreListener {
    public abstract void onCommoditiesLoaded(List<StoreCommodity> commodityList);

    public void onStoreSettings(String header, String subheader) {
    }
}
