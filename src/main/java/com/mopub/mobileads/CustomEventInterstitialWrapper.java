/*
 * Static pass-throughs in the MoPub package that let outside callers reach
 * CustomEventInterstitial's protected load, show and invalidate methods; each call only forwards
 * to the given event.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Lets code outside this package call a custom event's protected methods. Show and invalidate
 * ignore a null event.
 */
public class CustomEventInterstitialWrapper {
    public static void callLoadInterstitial(CustomEventInterstitial customEventInterstitial, Context context,
            CustomEventInterstitial.CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Unlike show and invalidate there is no null check here, so a null event throws
        // NullPointerException.
        customEventInterstitial.loadInterstitial(context, listener, localExtras, serverExtras);
    }

    public static void callShowInterstitial(CustomEventInterstitial customEventInterstitial) {
        // A null event turns show into a no-op, so a caller can pass an event that was never
        // created.
        if (customEventInterstitial != null) {
            customEventInterstitial.showInterstitial();
        }
    }

    public static void callOnInvalidate(CustomEventInterstitial customEventInterstitial) {
        // The same null guard lets teardown run whether or not an event exists.
        if (customEventInterstitial != null) {
            customEventInterstitial.onInvalidate();
        }
    }
}
