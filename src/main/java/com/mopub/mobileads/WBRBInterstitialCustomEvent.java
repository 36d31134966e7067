package com.mopub.mobileads;

import com.mopub.mobileads.rb.SimpleRBInterstitialCustomEvent;

/**
 * The Rubicon interstitial as MoPub and the ad config name it: logs each step and runs the Rubicon adapter.
 */
public class WBRBInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleRBInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBRBInterstitialCustomEvent.class;
    }
}
