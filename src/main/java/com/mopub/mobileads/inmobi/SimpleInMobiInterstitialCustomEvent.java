/*
 * InMobi interstitial adapter with no network behind it: each load logs an internal load, then
 * posts to the main thread a no-fill log followed by onInterstitialFailed with NETWORK_NO_FILL,
 * and show and invalidate do nothing.
 */
package com.mopub.mobileads.inmobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.InMobiInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * The InMobi network adapter. The app holds no InMobi SDK, so every load reports no fill.
 */
public class SimpleInMobiInterstitialCustomEvent extends CustomEventInterstitial {
    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Logged under InMobiInterstitial, the class the ad config names, rather than this adapter
        // class.
        MoPubInterstitialAdLogger.logInternalLoadLogEvent(InMobiInterstitial.class);
        // Posting delivers the failure after loadInterstitial has returned and on the main looper,
        // whatever thread started the load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(InMobiInterstitial.class, "no fill");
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
