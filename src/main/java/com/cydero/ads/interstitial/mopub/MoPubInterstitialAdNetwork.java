/*
 * Adapts MoPubInterstitial to the InterstitialAdNetwork lifecycle. internalLoadAd builds a fresh
 * MoPubInterstitial from the subclass's ad unit and keywords and attaches the shared local extras.
 * It then routes the interstitial's callbacks to the base class's onLoadingSuccess,
 * onLoadingFailure, onAdDisplay and onAdDismiss. internalShowAd and internalInvalidateAd act on
 * the instance made by the last load, so they need a load to have run first.
 */
package com.cydero.ads.interstitial.mopub;

import com.cydero.ads.interstitial.InterstitialAdNetwork;
import com.cydero.robotilities.ActivitySource;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a MoPubInterstitial as an InterstitialAdNetwork. Every load gets the local extras put here,
 * shared by all instances.
 */
public abstract class MoPubInterstitialAdNetwork extends InterstitialAdNetwork {
    /**
     * The same static map object is passed to every new MoPubInterstitial. A putLocalExtra call
     * therefore applies to every later load by any subclass.
     */
    private static final Map<String, Object> localExtras = new HashMap<>();
    /**
     * Replaced on each internalLoadAd and null before the first one.
     */
    private MoPubInterstitial moPubInterstitial;

    protected MoPubInterstitialAdNetwork(ActivitySource activitySource, Listener listener) {
        super(activitySource, listener);
    }

    public static void putLocalExtra(String key, Object value) {
        localExtras.put(key, value);
    }

    public abstract String getAdUnit();

    public abstract String getKeywords();

    @Override
    public String getName() {
        return "MoPub";
    }

    @Override
    public void internalLoadAd() {
        moPubInterstitial = new MoPubInterstitial(getActivity(), getAdUnit());
        moPubInterstitial.setKeywords(getKeywords());
        moPubInterstitial.setLocalExtras(localExtras);
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                onLoadingSuccess();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // The failure text is the network name, a colon and the error code, for example
                // "MoPub: " followed by the code.
                onLoadingFailure(getName() + ": " + errorCode);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                onAdDisplay();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                onAdDismiss();
            }
        });
        moPubInterstitial.load();
    }

    @Override
    public void internalShowAd() {
        moPubInterstitial.show();
    }

    @Override
    public void internalInvalidateAd() {
        // The destroyed instance stays in the field until the next load replaces it.
        moPubInterstitial.destroy();
    }
}
