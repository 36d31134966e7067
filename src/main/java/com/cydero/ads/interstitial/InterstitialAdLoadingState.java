/*
 * Stages of an interstitial ad load: not started, in progress, succeeded or failed.
 */
package com.cydero.ads.interstitial;

public enum InterstitialAdLoadingState {
    INIT,
    LOADING,
    LOADED,
    FAILED
}
