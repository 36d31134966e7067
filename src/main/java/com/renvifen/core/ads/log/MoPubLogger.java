/*
 * Implements MoPub's Log.Logger so that SDK messages reach the app's harness logs.
 */
package com.renvifen.core.ads.log;

import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.mopub.mobileads.Log;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;

/**
 * Puts each MoPub log line under "MoPub Log" in both ad logs.
 */
public class MoPubLogger implements Log.Logger {
    @Override
    public void log(String tag, String message, Throwable throwable) {
        // Joins tag and message with ": " and adds the throwable's toString in parentheses when
        // there is one, e.g. "Ads: timeout (java.io.IOException)".
        String line = tag + ": " + message + (throwable == null ? "" : " (" + throwable + ")");
        BannerAdLogEventController.logMoPubLogAdLogEvent(line);
        MoPubInterstitialAdLogger.logInterstitialAdLogEvent(MoPubInterstitialAdLogger.LogType.MO_PUB_LOG, line);
    }
}
