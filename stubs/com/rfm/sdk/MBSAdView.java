// Stand-in for the Rubicon RFM SDK's ad view (ad network service; not rebuilt): shows nothing and
// reports a failure on the main looper after each request.
package com.rfm.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MBSAdView extends FrameLayout {
    private MBSAdViewListener listener;

    public MBSAdView(Context context, MBSAdViewListener listener) {
        super(context);
        this.listener = listener;
    }

    public boolean requestMBSAd(MBSAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailed(MBSAdView.this);
            }
        });
        return true;
    }

    public void mbsAdViewDestroy() {
        listener = null;
    }
}
