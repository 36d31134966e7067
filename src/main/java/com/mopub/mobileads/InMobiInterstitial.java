package com.mopub.mobileads;

import com.mopub.mobileads.inmobi.InMobiLoadingFailureInterstitialCustomEvent;

/**
 * The InMobi interstitial as MoPub and the ad config name it: logs each step and runs the switchable InMobi chain.
 */
public class InMobiInterstitial extends AbstractCustomEventInterstitialLoggingProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return InMobiLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return InMobiInterstitial.class;
    }
}
