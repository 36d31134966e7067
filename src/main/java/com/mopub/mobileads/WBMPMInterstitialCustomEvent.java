package com.mopub.mobileads;

import com.mopub.mobileads.mopubmedrect.SimpleMoPubMedRectInterstitialCustomEvent;

/**
 * The MoPub med-rect interstitial as MoPub and the ad config name it: a precached ad, which loads
 * once the late-precache broadcast arrives.
 */
public class WBMPMInterstitialCustomEvent extends AbstractCustomEventInterstitialPrecacheSingletonProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleMoPubMedRectInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBMPMInterstitialCustomEvent.class;
    }
}
