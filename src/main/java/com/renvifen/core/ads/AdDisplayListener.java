package com.renvifen.core.ads;

import com.cydero.ads.interstitial.InterstitialAdNetwork;

/**
 * Told when an interstitial is about to show, is on screen, and is gone.
 */
public interface AdDisplayListener {
    void onShowAd(InterstitialAdNetwork interstitialAdNetwork);

    void onAdDisplay(InterstitialAdNetwork interstitialAdNetwork);

    void onAdDismiss(InterstitialAdNetwork interstitialAdNetwork);
}
