package com.mopub.mobileads;

import android.content.Context;

import com.mopub.mobileads.rb.SimpleRBBannerCustomEvent;

import java.util.Map;

/**
 * The Rubicon banner as MoPub and the ad config name it. A load fails at once while its harness switch
 * is on.
 */
public class WBRBBannerCustomEvent extends SimpleRBBannerCustomEvent {
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if (SwitchBannerLoadingFailureDataSource.getSharedInstance().networkWithNetworkClassShouldFail(WBRBBannerCustomEvent.class)) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_TIMEOUT);
        } else {
            super.loadBanner(context, customEventBannerListener, localExtras, serverExtras);
        }
    }
}
