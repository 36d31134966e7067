package com.mopub.mobileads;

import com.mopub.mobileads.rhythm.SimpleRhythmInterstitialCustomEvent;

/**
 * The Rhythm interstitial as MoPub and the ad config name it: logs each step and runs the Rhythm adapter.
 */
public class WBRInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleRhythmInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBRInterstitialCustomEvent.class;
    }
}
