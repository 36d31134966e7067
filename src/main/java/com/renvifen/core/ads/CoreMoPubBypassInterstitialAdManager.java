package com.renvifen.core.ads;

import android.app.Activity;

/**
 * Runs the custom event named by the MoPub config's override class directly, without MoPub. It has
 * no failover of its own: a show with no ad ready goes to the core manager's failover.
 */
public class CoreMoPubBypassInterstitialAdManager extends CoreInterstitialAdManager {
    public CoreMoPubBypassInterstitialAdManager(Activity activity) {
        super(activity, CoreMoPubBypassInterstitialAdNetwork.class);
    }
}
