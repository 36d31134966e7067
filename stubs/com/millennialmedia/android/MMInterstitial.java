// Stand-in for the Millennial Media SDK's interstitial (ad network service; not rebuilt): each
// fetch fails with code 14 (no fill) on the main looper; nothing is shown.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {
    private RequestListener listener;

    public MMInterstitial(Context context) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setApid(String apid) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.requestFailed(MMInterstitial.this, new MMException(14));
            }
        });
    }

    public boolean isAdAvailable() {
        return false;
    }

    public boolean display() {
        return false;
    }
}
