package com.mopub.mobileads;

import com.mopub.mobileads.as.SimpleASInterstitial;

/**
 * The AppsSavvy interstitial as MoPub and the ad config name it: logs each step and runs the AppsSavvy adapter.
 */
public class WBASInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleASInterstitial.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBASInterstitialCustomEvent.class;
    }
}
