/*
 * Turns a banner subcategory enum constant and a message into a BannerAdLogEvent carrying that
 * constant's subcategory object.
 */
package com.renvifen.core.ads.log.banner;

public class BannerAdLogEventFactory {
    public static BannerAdLogEvent createBannerAdLogEvent(BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum, String message) {
        return new BannerAdLogEvent(bannerAdLogEventSubcategoryEnum.getBannerAdLogEventSubcategory(), message);
    }
}
