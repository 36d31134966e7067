package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * The App Lovin banner. The app has no App Lovin adapter, so every load reports no fill.
 */
public class WBALBannerCustomEvent extends CustomEventBanner {
    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    @Override
    protected void onInvalidate() {
    }
}
