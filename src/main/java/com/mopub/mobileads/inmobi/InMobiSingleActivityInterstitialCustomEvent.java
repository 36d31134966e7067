/*
 * Configures the inherited single-activity proxy with the event class it wraps and the class it
 * reports as apparent, so all load and show logic lives in the base class.
 */
package com.mopub.mobileads.inmobi;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.InMobiInterstitial;
import com.cydero.ads.interstitial.mopub.AbstractSingleActivityCustomEventInterstitialProxy;

public class InMobiSingleActivityInterstitialCustomEvent extends AbstractSingleActivityCustomEventInterstitialProxy {
    private static final String TAG = InMobiSingleActivityInterstitialCustomEvent.class.getCanonicalName();

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleInMobiInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        // This is the same apparent class the loading-failure wrapper returns, so both proxy
        // layers report InMobiInterstitial.
        return InMobiInterstitial.class;
    }
}
