package com.mopub.mobileads.millennial;

/**
 * Config type read through AdConfig: the Millennial interstitial placement.
 */
public interface Millennial {
    String getInterstitialApid();
}
