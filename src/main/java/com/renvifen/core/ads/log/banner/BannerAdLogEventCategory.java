/*
 * Defines the single banner-ad category. Its subcategory list comes from
 * BannerAdLogEventSubcategoryEnum, and getView builds a new BannerAdLogEventCategoryView on each
 * call.
 */
package com.renvifen.core.ads.log.banner;

import android.content.Context;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventCategoryView;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.List;

/**
 * The harness category "Banner Ads", with the banner controls as its view.
 */
public class BannerAdLogEventCategory extends LogEventCategory {
    /**
     * Built eagerly; the private constructor keeps this the only instance.
     */
    public static final BannerAdLogEventCategory BANNER_AD_LOG_EVENT_CATEGORY = new BannerAdLogEventCategory();

    private BannerAdLogEventCategory() {
        super("Banner Ads");
    }

    @Override
    public List<LogEventSubcategory> getLogEventSubcategoryList() {
        return BannerAdLogEventSubcategoryEnum.getSubcategoryList();
    }

    @Override
    public LogEventCategoryView getView(Context context) {
        // A new view on each call, bound to the given context.
        return new BannerAdLogEventCategoryView(context);
    }
}
