/*
 * Standard MoPub interstitial network whose ad unit comes from MoPubClient and whose keywords are
 * built fresh on each call, with the load timeout check on.
 */
package com.renvifen.core.ads;

import com.cydero.ads.interstitial.InterstitialAdNetwork;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdNetwork;
import com.cydero.robotilities.ActivitySource;

import org.jetbrains.annotations.NotNull;

public class CoreMoPubInterstitialAdNetwork extends MoPubInterstitialAdNetwork
{
    private static final String TAG = CoreMoPubInterstitialAdNetwork.class.getCanonicalName();

    public CoreMoPubInterstitialAdNetwork(@NotNull ActivitySource activitySource,
                                          @NotNull InterstitialAdNetwork.Listener listener)
    {
        super(activitySource, listener);
    }

    @Override
    public String getAdUnit()
    {
        return MoPubClient.getMoPubAdUnit();
    }

    @Override
    public String getKeywords()
    {
        // A new MoPubKeywords on each call, so keywords reflect current values rather than those
        // at construction.
        return new MoPubKeywords().toString();
    }

    @Override
    public boolean shouldCheckTimeoutOnLoad()
    {
        return true;
    }
}
