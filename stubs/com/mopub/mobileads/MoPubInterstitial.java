// Stand-in for the MoPub SDK's interstitial (ad network service; not rebuilt): each load reports
// NO_FILL on the main looper; nothing is shown.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MoPubInterstitial {
    private InterstitialAdListener listener;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setKeywords(String keywords) {
    }

    public void setActivity(Activity activity) {
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is requested here: NO_FILL is reported on the main thread unless destroy came first.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /**
     * Always false here, as no ad ever loads.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
        destroyed = true;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
