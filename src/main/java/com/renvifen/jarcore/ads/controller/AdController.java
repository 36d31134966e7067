package com.renvifen.jarcore.ads.controller;

import android.app.Activity;

import com.renvifen.core.Application;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;

import java.util.List;

/** Whether ads show, and the purchase that removes them. */
public class AdController {
    /** False for paid bundles and once the NoAds commodity is owned. */
    public static boolean adsEnabled() {
        return Config.BUNDLE.isFree() && InventoryManager.getInstance().getCommodity(CommodityKey.NoAds).getQuantity() == 0;
    }

    /** Buys the NoAds commodity once the store has it. */
    public static void removeAds(Activity activity, final GenericPurchasingManager manager) {
        Application.getAnalytics().log(Analytics.ADS_Remove_Ads_Clicked);
        new CommodityFetcher().withCommodityKeys(CommodityKey.NoAds).withListener(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
                if (!commodityList.isEmpty()) {
                    manager.purchase(commodityList.get(0));
                }
            }
        }).fetch();
    }
}
