package com.renvifen.core.ads.log;

import com.cydero.ads.banner.mopub.MoPubBannerAdLogger;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.mopub.mobileads.Log;

/**
 * Puts each MoPub log line under "MoPub Log" in both ad logs.
 */
public class MoPubLogger implements Log.Logger {
    @Override
    public void log(String tag, String message, Throwable throwable) {
        String line = tag + ": " + message + (throwable == null ? "" : " (" + throwable + ")");
        MoPubBannerAdLogger.logBannerAdLogEvent(MoPubBannerAdLogger.LogType.MO_PUB_LOG, line);
        MoPubInterstitialAdLogger.logInterstitialAdLogEvent(MoPubInterstitialAdLogger.LogType.MO_PUB_LOG, line);
    }
}
