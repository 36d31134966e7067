// Stand-in for the AppsSavvy SDK (ad network service; not rebuilt): each load reports failure on
// the main looper.
package com.appssavvy.adtivity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdManager {
    private AdManagerListener listener;

    public AdManager(Context context) {
    }

    public void setInfo(Map<String, Object> info) {
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String apid) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadFailed(apid, "no fill");
            }
        });
    }

    public interface AdManagerListener {
        void onAdLoaded(String apid, AdController adController);

        void onAdLoadFailed(String apid, String reason);
    }
}
