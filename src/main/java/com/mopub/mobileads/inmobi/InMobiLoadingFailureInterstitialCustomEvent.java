/*
 * Configures the inherited proxy by naming two classes, the event it wraps and the class it
 * presents itself as; all loading and failure handling comes from the base class.
 */
package com.mopub.mobileads.inmobi;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.InMobiInterstitial;

public class InMobiLoadingFailureInterstitialCustomEvent extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy{
    private static final String TAG = InMobiLoadingFailureInterstitialCustomEvent.class.getCanonicalName();

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        // The wrapped event is itself a proxy, so a load passes through two proxy layers before it
        // reaches the simple InMobi event.
        return InMobiSingleActivityInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return InMobiInterstitial.class;
    }
}
