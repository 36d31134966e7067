// Stand-in for the Rhythm NewMedia SDK's ad view (ad network service; not rebuilt): each request
// reports noAd on the main looper; nothing is shown.
package com.rhythmnewmedia.sdk.display;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rhythmnewmedia.sdk.NoAdReason;

public class RhythmDisplayAdView {
    private AdEventListener<RhythmDisplayAdView> adEventListener;

    public RhythmDisplayAdView(Context context, AdUnit adUnit, DisplayAdPlacement placement) {
    }

    public boolean isTablet(Context context) {
        return false;
    }

    public void enableVideoCache(boolean enable) {
    }

    public void setAdEventListener(AdEventListener<RhythmDisplayAdView> listener) {
        adEventListener = listener;
    }

    public void setAdControlListener(AdControlListener listener) {
    }

    public void requestNewAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adEventListener.onNoAdReceived(RhythmDisplayAdView.this, NoAdReason.noAd);
            }
        });
    }

    public boolean showAsTakeover() {
        return false;
    }
}
