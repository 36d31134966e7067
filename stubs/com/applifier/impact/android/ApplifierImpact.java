// Stand-in for the Applifier Impact SDK (ad network service; not rebuilt): campaigns never arrive
// (fetch failure reported on the main looper); nothing is shown.
package com.applifier.impact.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class ApplifierImpact {
    public static ApplifierImpact instance;

    public ApplifierImpact(Activity activity, String appId, final IApplifierImpactListener listener) {
        instance = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCampaignsFetchFailed();
            }
        });
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public boolean showImpact(Map<String, Object> options) {
        return false;
    }

    public void changeActivity(Activity activity) {
    }

    public boolean canShowCampaigns() {
        return false;
    }
}
