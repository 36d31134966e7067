package com.mopub.mobileads;

import com.mopub.mobileads.millennial.SimpleMillennialInterstitialCustomEvent;

/**
 * The Millennial interstitial as MoPub and the ad config name it: logs each step and runs the Millennial adapter.
 */
public class MPMillennialInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleMillennialInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return MPMillennialInterstitialCustomEvent.class;
    }
}
