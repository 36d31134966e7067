package com.mopub.mobileads;

import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;

/**
 * The end of a failover chain: there is no network left to try.
 */
public class ZeroInterstitialFailoverManager extends AbstractInterstitialFailoverManager {
    @Override
    public void showFailoverInterstitialAd() {
        MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("no failover left");
    }
}
