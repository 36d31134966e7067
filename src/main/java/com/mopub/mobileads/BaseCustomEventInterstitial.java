/*
 * Stores the listener from each load in a protected field, and reports nothing itself; a subclass
 * overriding loadInterstitial must call super for the field to be set.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Keeps the listener of the latest load for its subclass.
 */
public abstract class BaseCustomEventInterstitial extends CustomEventInterstitial {
    protected CustomEventInterstitialListener customEventInterstitialListener;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Each load overwrites the field, so callbacks go to the latest load's listener.
        this.customEventInterstitialListener = customEventInterstitialListener;
    }
}
