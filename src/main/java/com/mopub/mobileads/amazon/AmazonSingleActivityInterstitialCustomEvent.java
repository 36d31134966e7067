/*
 * Supplies its single-activity interstitial proxy base class with the event it wraps,
 * SimpleAmazonInterstitialCustomEvent, and with WBAInterstitialCustomEvent as the apparent class.
 * TAG is declared but not read by any code here.
 */
package com.mopub.mobileads.amazon;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBAInterstitialCustomEvent;
import com.cydero.ads.interstitial.mopub.AbstractSingleActivityCustomEventInterstitialProxy;

public class AmazonSingleActivityInterstitialCustomEvent
        extends AbstractSingleActivityCustomEventInterstitialProxy {
    private static final String TAG = AmazonSingleActivityInterstitialCustomEvent.class
            .getCanonicalName();

    @Override
    public Class<? extends CustomEventInterstitial>
            getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleAmazonInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBAInterstitialCustomEvent.class;
    }
}
