// Base of the stand-ins for MoPub's stock interstitial network adapters (ad network services; not
// rebuilt): a load reports NETWORK_NO_FILL on the main looper; show and invalidate do nothing.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class NoFillInterstitial extends CustomEventInterstitial {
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
