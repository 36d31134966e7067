package com.mopub.mobileads;

import android.content.Context;

import com.mopub.mobileads.amazon.SimpleAmazonBannerCustomEvent;

import java.util.Map;

/**
 * The Amazon banner as MoPub and the ad config name it. A load fails at once while its harness switch
 * is on.
 */
public class WBABannerCustomEvent extends SimpleAmazonBannerCustomEvent {
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if (SwitchBannerLoadingFailureDataSource.getSharedInstance().networkWithNetworkClassShouldFail(WBABannerCustomEvent.class)) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_TIMEOUT);
        } else {
            super.loadBanner(context, customEventBannerListener, localExtras, serverExtras);
        }
    }
}
