// Stand-in for the MoPub SDK's banner view (ad network service; not rebuilt): shows nothing and
// reports no fill on the main looper after each load.
package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private OnAdFailedListener onAdFailedListener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setKeywords(String keywords) {
    }

    public void setTesting(boolean testing) {
    }

    public void setLocation(Location location) {
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        onAdFailedListener = listener;
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
    }

    /**
     * Unlike the MoPub SDK, which asks its servers for a banner for the ad unit ID set earlier,
     * this stub sends no request and ignores that ID and the other settings.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) onAdFailedListener.OnAdFailed(MoPubView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded(MoPubView m);
    }

    public interface OnAdFailedListener {
        void OnAdFailed(MoPubView m);
    }

    public interface OnAdWillLoadListener {
        void OnAdWillLoad(MoPubView m, String url);
    }

    public interface OnAdClickedListener {
        void OnAdClicked(MoPubView m);
    }
}
