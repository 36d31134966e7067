/*
 * Interstitial network whose custom event class is named at run time by the current MoPub ad
 * configuration, loaded by reflection. A load timeout is checked, and after each show the network
 * is put back to IDLE.
 */
package com.renvifen.core.ads;

import com.mopub.mobileads.CustomEventInterstitial;
import com.cydero.ads.interstitial.InterstitialAdNetwork;
import com.cydero.ads.interstitial.mopub.CustomEventInterstitialInterstitialAdNetwork;
import com.cydero.robotilities.ActivitySource;
import com.renvifen.core.ads.config.AdConfig;

import org.jetbrains.annotations.NotNull;

public class CoreMoPubBypassInterstitialAdNetwork extends CustomEventInterstitialInterstitialAdNetwork
{
    private static final String TAG = CoreMoPubBypassInterstitialAdNetwork.class.getCanonicalName();

    public CoreMoPubBypassInterstitialAdNetwork(@NotNull ActivitySource activitySource,
                                                @NotNull InterstitialAdNetwork.Listener listener)
    {
        super(activitySource, listener);
    }

    @Override
    public Class<? extends CustomEventInterstitial> getCustomEventInterstitialSubclass()
    {
        // The class name comes from the MoPub section of the current AdConfig, so changing the
        // configuration changes which class is used without a new build.
        MoPubClient.MoPub currentConfiguration = AdConfig.get(MoPubClient.MoPub.class);

        String overrideInterstitialAdNetworkClassName = currentConfiguration.getOverrideInterstitialAdNetworkClassName();

        Class<? extends CustomEventInterstitial> customEventInterstitialClass = null;

        try
        {
            // asSubclass checks that the loaded class extends CustomEventInterstitial; a missing
            // class leaves the result null, which is returned as is.
            customEventInterstitialClass = Class.forName(overrideInterstitialAdNetworkClassName).asSubclass(CustomEventInterstitial.class);
        }

        catch (ClassNotFoundException e)
        {
            // do nothing
        }

        return customEventInterstitialClass;
    }

    @Override
    public boolean shouldCheckTimeoutOnLoad()
    {
        return true;
    }

    @Override
    public void internalShowAd()
    {
        super.internalShowAd();

        // Resets the inherited state to IDLE right after the base show, replacing whatever state
        // the base call left.
        this.state = InterstitialAdNetwork.State.IDLE;
    }
}
