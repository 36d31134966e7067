package com.renvifen.core.ads.log.interstitial;

import com.renvifen.core.modules.harness.LogEvent;

/**
 * An interstitial ad log line; built by InterstitialAdLogEventController.
 */
public class InterstitialAdLogEvent extends LogEvent {
    InterstitialAdLogEvent(InterstitialAdLogEventSubcategory interstitialAdLogEventSubcategory, String message) {
        super(interstitialAdLogEventSubcategory, message);
    }
}
