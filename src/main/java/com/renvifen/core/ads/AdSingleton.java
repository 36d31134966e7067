/*
 * Keeps one replaceable listener behind a fixed forwarding object; subclasses implement showAd and
 * can reach the protected safeListener. loadAd only swaps the stored listener, so a callback that
 * arrives late from an earlier request reaches whichever listener was set last.
 */
package com.renvifen.core.ads;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

/**
 * A network ad shared by every load. safeListener forwards to the listener of the latest load, and
 * drops events when there is none or after invalidate.
 */
public abstract class AdSingleton {
    private CustomEventInterstitial.CustomEventInterstitialListener listener;

    /**
     * The same object for the whole life of the instance, so whatever holds it keeps working while
     * the receiver behind it changes.
     */
    protected final CustomEventInterstitial.CustomEventInterstitialListener safeListener = new CustomEventInterstitial.CustomEventInterstitialListener() {
        @Override
        public void onInterstitialLoaded() {
            // Every forward reads the field at call time, so each event goes to the listener
            // stored at that moment.
            if (listener != null) listener.onInterstitialLoaded();
        }

        @Override
        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            if (listener != null) listener.onInterstitialFailed(errorCode);
        }

        @Override
        public void onInterstitialShown() {
            if (listener != null) listener.onInterstitialShown();
        }

        @Override
        public void onInterstitialClicked() {
            if (listener != null) listener.onInterstitialClicked();
        }

        @Override
        public void onLeaveApplication() {
            if (listener != null) listener.onLeaveApplication();
        }

        @Override
        public void onInterstitialDismissed() {
            if (listener != null) listener.onInterstitialDismissed();
        }
    };

    /**
     * The base class starts no request here; a second call simply replaces the first listener.
     */
    public void loadAd(CustomEventInterstitial.CustomEventInterstitialListener listener) {
        this.listener = listener;
    }

    public abstract void showAd();

    /**
     * Events that arrive afterwards are dropped until the next loadAd sets a listener again.
     */
    public void invalidate() {
        listener = null;
    }
}
