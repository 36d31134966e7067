/*
 * Defines the single interstitial-ad category. Its subcategory list comes from
 * InterstitialAdLogEventSubcategoryEnum, and getView builds a new
 * InterstitialAdLogEventCategoryView on each call.
 */
package com.renvifen.core.ads.log.interstitial;

import android.content.Context;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventCategoryView;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.List;

/**
 * The harness category "Interstitial Ads", with the interstitial controls as its view.
 */
public class InterstitialAdLogEventCategory extends LogEventCategory {
    /**
     * Built eagerly; the private constructor keeps this the only instance that subcategories can
     * return.
     */
    public static final InterstitialAdLogEventCategory INTERSTITIAL_AD_LOG_EVENT_CATEGORY = new InterstitialAdLogEventCategory();

    private InterstitialAdLogEventCategory() {
        super("Interstitial Ads");
    }

    @Override
    public List<LogEventSubcategory> getLogEventSubcategoryList() {
        return InterstitialAdLogEventSubcategoryEnum.getSubcategoryList();
    }

    @Override
    public LogEventCategoryView getView(Context context) {
        // A new view on each call, bound to the given context.
        return new InterstitialAdLogEventCategoryView(context);
    }
}
