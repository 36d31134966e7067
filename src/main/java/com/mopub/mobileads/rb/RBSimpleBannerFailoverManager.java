/*
 * Banner failover step that supplies the Rubicon banner event, so a failover load also obeys the
 * Rubicon harness switch.
 */
package com.mopub.mobileads.rb;

import com.mopub.mobileads.AbstractSimpleBannerFailoverManager;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.WBRBBannerCustomEvent;

/**
 * Banner failover to Rubicon.
 */
public class RBSimpleBannerFailoverManager extends AbstractSimpleBannerFailoverManager {
    @Override
    public CustomEventBanner instantiateFailoverCustomEventBannerSubclass() {
        // Each call returns a new event instance.
        return new WBRBBannerCustomEvent();
    }
}
