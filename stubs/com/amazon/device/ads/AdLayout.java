// Stand-in for the Amazon Mobile Ads SDK's ad view (ad network service; not rebuilt): shows
// nothing and reports NO_FILL on the main looper after each load.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "no fill"));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
