/*
 * Interstitial network that loads through the fixed WBRBInterstitialCustomEvent class instead of a
 * MoPub ad unit, with the base class's load timeout check turned off for it.
 */
package com.renvifen.core.ads;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBRBInterstitialCustomEvent;
import com.cydero.ads.interstitial.InterstitialAdNetwork;
import com.cydero.ads.interstitial.mopub.CustomEventInterstitialInterstitialAdNetwork;
import com.cydero.robotilities.ActivitySource;

import org.jetbrains.annotations.NotNull;

public class CoreFailoverInterstitialAdNetwork extends CustomEventInterstitialInterstitialAdNetwork {
    private static final String TAG = CoreFailoverInterstitialAdNetwork.class.getCanonicalName();

    public CoreFailoverInterstitialAdNetwork(@NotNull ActivitySource activitySource,
                                             @NotNull InterstitialAdNetwork.Listener listener) {
        super(activitySource, listener);
    }

    @Override
    @NotNull
    public Class<? extends CustomEventInterstitial> getCustomEventInterstitialSubclass() {
        // A fixed class, so this network never depends on ad configuration.
        return WBRBInterstitialCustomEvent.class;
    }

    @Override
    public boolean shouldCheckTimeoutOnLoad() {
        // False, unlike the other two networks here, so a slow load is not timed out by the base
        // class.
        return false;
    }
}
