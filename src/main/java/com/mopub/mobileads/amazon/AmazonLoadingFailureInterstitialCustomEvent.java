/*
 * Supplies its load-failure switching proxy base class with two class objects:
 * AmazonSingleActivityInterstitialCustomEvent as the underlying interstitial subclass, and
 * WBAInterstitialCustomEvent as the apparent class.
 */
package com.mopub.mobileads.amazon;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBAInterstitialCustomEvent;

public class AmazonLoadingFailureInterstitialCustomEvent extends
        AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return AmazonSingleActivityInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBAInterstitialCustomEvent.class;
    }
}
