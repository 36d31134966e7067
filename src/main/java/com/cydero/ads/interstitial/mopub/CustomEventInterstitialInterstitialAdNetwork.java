/*
 * Adapts a MoPub CustomEventInterstitial subclass so it can run as an InterstitialAdNetwork. Each
 * internalLoadAd creates a fresh instance reflectively from getCustomEventInterstitialSubclass. It
 * loads that instance with the current activity, the two extras maps (which start empty) and a
 * listener built for this network. Show and invalidate are passed through
 * CustomEventInterstitialWrapper to the instance created by the most recent load, and MoPub's
 * events come back through InterstitialAdNetworkCustomEventInterstitialListener.
 */
package com.cydero.ads.interstitial.mopub;

import android.app.Activity;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitialWrapper;
import com.cydero.ads.ClassUtils;
import com.cydero.ads.interstitial.InterstitialAdNetwork;
import com.cydero.robotilities.ActivitySource;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CustomEventInterstitialInterstitialAdNetwork extends InterstitialAdNetwork {
    private static final String TAG = CustomEventInterstitialInterstitialAdNetwork.class.getCanonicalName();

    // This is a map to be used with a MoPub CustomEventInterstitial subclass.
    private Map<String, Object> localExtras;

    // This is a map to be used with a MoPub CustomEventInterstitial subclass. It is effectively a collection of server
    // parameters that can influence, for example, how it is supposed to behave.
    private Map<String, String> serverExtras;

    // This instance receives the events from the MoPub CustomEventInterstitial subclass instance.
    private InterstitialAdNetworkCustomEventInterstitialListener customEventInterstitialListener;

    private CustomEventInterstitial customEventInterstitial;

    protected CustomEventInterstitialInterstitialAdNetwork(@NotNull ActivitySource activitySource, @NotNull Listener listener) {
        super(activitySource, listener);
        localExtras = new HashMap<String, Object>();
        serverExtras = new HashMap<String, String>();
        customEventInterstitialListener = new InterstitialAdNetworkCustomEventInterstitialListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // Uses the concrete subclass's canonical name, so each adapter subclass reports a distinct
        // name.
        return getClass().getCanonicalName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void internalLoadAd() {
        Activity activity = getActivity();
        // Without an activity, failure is reported with the message "<canonical class name>: no
        // activity" and nothing is created.
        if (activity == null) {
            onLoadingFailure(getClass().getCanonicalName() + ": no activity");
        }

        else {
            // Replaces any previous instance in the field, so show and invalidate act only on the
            // latest one.
            customEventInterstitial = createCustomEventInterstitialSubclassInstance();
            if (customEventInterstitial == null) {
                // The failure message names both this network class and the MoPub class that could
                // not be instantiated.
                onLoadingFailure(getClass().getCanonicalName() + ": failed to create " + getCustomEventInterstitialSubclass().getCanonicalName() + " instance.");
            }
            else {
                CustomEventInterstitialWrapper.callLoadInterstitial(customEventInterstitial, activity, customEventInterstitialListener, localExtras, serverExtras);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void internalInvalidateAd() {
        CustomEventInterstitialWrapper.callOnInvalidate(customEventInterstitial);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void internalShowAd() {
        CustomEventInterstitialWrapper.callShowInterstitial(customEventInterstitial);
    }

    @Nullable
    private CustomEventInterstitial createCustomEventInterstitialSubclassInstance() {
        return ClassUtils.createInstance(getCustomEventInterstitialSubclass());
    }

    public abstract Class<? extends CustomEventInterstitial> getCustomEventInterstitialSubclass();
}
