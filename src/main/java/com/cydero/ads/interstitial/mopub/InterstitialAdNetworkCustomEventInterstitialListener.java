package com.cydero.ads.interstitial.mopub;

import com.cydero.ads.interstitial.InterstitialAdNetwork;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

/**
 * Turns a custom event's callbacks into its network's events. Load results count only while the
 * network is loading, so a late one cannot make an idle network ready.
 */
public class InterstitialAdNetworkCustomEventInterstitialListener implements CustomEventInterstitial.CustomEventInterstitialListener {
    private final InterstitialAdNetwork network;

    public InterstitialAdNetworkCustomEventInterstitialListener(InterstitialAdNetwork network) {
        this.network = network;
    }

    @Override
    public void onInterstitialLoaded() {
        if (network.getState() == InterstitialAdNetwork.State.LOADING) {
            network.onLoadingSuccess();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubErrorCode errorCode) {
        if (network.getState() == InterstitialAdNetwork.State.LOADING) {
            network.onLoadingFailure(network.getName() + ": " + errorCode);
        }
    }

    @Override
    public void onInterstitialShown() {
        network.onAdDisplay();
    }

    @Override
    public void onInterstitialClicked() {
    }

    @Override
    public void onLeaveApplication() {
    }

    @Override
    public void onInterstitialDismissed() {
        network.onAdDismiss();
    }
}
