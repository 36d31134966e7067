package com.renvifen.core.ads.log.interstitial;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;

public class InterstitialAdLogEventSubcategory extends LogEventSubcategory {
    public InterstitialAdLogEventSubcategory(String name, int textColor) {
        super(name, textColor);
    }

    /**
     * Read at call time: the subcategories are built while InterstitialAdLogEventSubcategoryEnum
     * initializes, and the category reads that enum.
     */
    @Override
    public LogEventCategory getLogEventCategory() {
        return InterstitialAdLogEventCategory.INTERSTITIAL_AD_LOG_EVENT_CATEGORY;
    }
}
