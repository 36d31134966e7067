package com.renvifen.core.ads.log.banner;

import com.renvifen.core.modules.harness.LogEvent;

/**
 * A banner ad log line; built by BannerAdLogEventFactory.
 */
public class BannerAdLogEvent extends LogEvent {
    BannerAdLogEvent(BannerAdLogEventSubcategory bannerAdLogEventSubcategory, String message) {
        super(bannerAdLogEventSubcategory, message);
    }
}
