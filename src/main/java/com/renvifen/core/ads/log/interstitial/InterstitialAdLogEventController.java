package com.renvifen.core.ads.log.interstitial;

import com.renvifen.core.modules.harness.LogEvent;
import com.renvifen.core.modules.harness.LogEventManager;

/**
 * Tags interstitial log text with a subcategory and hands it to the LogEventManager.
 */
public class InterstitialAdLogEventController {
    public static void logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum interstitialAdLogEventSubcategoryEnum, String stringToLog) {
        LogEventManager.addLogEvent(new LogEvent(interstitialAdLogEventSubcategoryEnum.getInterstitialAdLogEventSubcategory(), stringToLog));
    }
}
