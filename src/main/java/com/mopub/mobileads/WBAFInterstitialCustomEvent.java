package com.mopub.mobileads;

import com.mopub.mobileads.af.SimpleApplifierInterstitialCustomEvent;

/**
 * The Applifier interstitial as MoPub and the ad config name it: logs each step and runs the Applifier adapter.
 */
public class WBAFInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleApplifierInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBAFInterstitialCustomEvent.class;
    }
}
