package com.mopub.mobileads;

/**
 * Shows an interstitial from another network when MoPub has none.
 */
public abstract class AbstractInterstitialFailoverManager {
    public abstract void showFailoverInterstitialAd();
}
