package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * The App Lovin interstitial. The app has no App Lovin adapter, so every load reports no fill.
 */
public class WBALInterstitialCustomEvent extends CustomEventInterstitial {
    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    @Override
    protected void showInterstitial() {
    }

    @Override
    protected void onInvalidate() {
    }
}
