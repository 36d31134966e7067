package com.renvifen.core.ads.log.banner;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;

public class BannerAdLogEventSubcategory extends LogEventSubcategory {
    public BannerAdLogEventSubcategory(String name, int textColor) {
        super(name, textColor);
    }

    /**
     * Read at call time: the subcategories are built while BannerAdLogEventSubcategoryEnum
     * initializes, and the category reads that enum.
     */
    @Override
    public LogEventCategory getLogEventCategory() {
        return BannerAdLogEventCategory.BANNER_AD_LOG_EVENT_CATEGORY;
    }
}
