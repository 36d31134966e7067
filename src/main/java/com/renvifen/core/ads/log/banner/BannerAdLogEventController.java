/*
 * Turns banner ad log text into harness log events. Each public helper fixes one subcategory. The
 * proxy and network helpers also prefix the text with the banner class's alias and a space. Every
 * path ends in logBannerAdLogEvent, which builds the event through BannerAdLogEventFactory and
 * hands it to LogEventManager.
 */
package com.renvifen.core.ads.log.banner;

import com.mopub.mobileads.AdNetworkClassNameAlias;
import com.mopub.mobileads.CustomEventBanner;
import com.renvifen.core.modules.harness.LogEventManager;

public class BannerAdLogEventController {

    private static final String TAG = BannerAdLogEventController.class.getCanonicalName();

    public static void logMoPubLogAdLogEvent(String stringToLog) {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.MO_PUB_LOG, stringToLog);
    }

    public static void logMoPubLifecycleAdLogEvent(String stringToLog) {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.MO_PUB_LIFECYCLE, stringToLog);
    }

    public static void logProxyLifecycleAdLogEvent(Class<? extends CustomEventBanner> customEventBannerSubclass, String stringToLog) {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.PROXY_LIFECYCLE, customEventBannerSubclass, stringToLog);
    }

    public static void logNetworkLifecycleAdLogEvent(Class<? extends CustomEventBanner> customEventBannerSubclass, String stringToLog) {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.NETWORK_LIFECYCLE, customEventBannerSubclass, stringToLog);
    }

    public static void logNetworkLogAdLogEvent(Class<? extends CustomEventBanner> customEventBannerSubclass, String stringToLog) {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.NETWORK_LOG, customEventBannerSubclass, stringToLog);
    }

    private static void logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum, Class<? extends CustomEventBanner> customEventBannerSubclass, String stringToLog) {
        // Example: alias A and text "loaded" become "A loaded". A null alias is concatenated as
        // the text "null".
        String alias = AdNetworkClassNameAlias.aliasForBannerClass(customEventBannerSubclass);
        logBannerAdLogEvent(bannerAdLogEventSubcategoryEnum, alias + " " + stringToLog);
    }

    /**
     * Public, so callers can also log under any subcategory directly without an alias prefix.
     */
    public static void logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum, String stringToLog) {
        BannerAdLogEvent bannerAdLogEvent = BannerAdLogEventFactory.createBannerAdLogEvent(bannerAdLogEventSubcategoryEnum, stringToLog);
        LogEventManager.addLogEvent(bannerAdLogEvent);
    }
}
