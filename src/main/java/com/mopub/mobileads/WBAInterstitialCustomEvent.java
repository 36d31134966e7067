package com.mopub.mobileads;

import com.mopub.mobileads.amazon.AmazonLoadingFailureInterstitialCustomEvent;

/**
 * The Amazon interstitial as MoPub and the ad config name it: logs each step and runs the switchable Amazon chain.
 */
public class WBAInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return AmazonLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBAInterstitialCustomEvent.class;
    }
}
