/*
 * loadInterstitial checks for an Activity context, stores the listener and activity, and asks a
 * lazily created network to load. The network is built once per instance through
 * instantiateInterstitialAdNetworkSubclass. It receives an inner ActivitySource, which reads the
 * activity field when asked, and an inner Listener, which turns network events into MoPub listener
 * calls. onInvalidate invalidates the network and clears the stored listener, so events the
 * network reports afterwards are dropped.
 */
package com.cydero.ads.interstitial.mopub;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.interstitial.InterstitialAdNetwork;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A MoPub CustomEventInterstitial subclass which wraps an instance of the InterstitialAdNetwork
 * subclass returned by getInterstitialAdNetworkSubclass and forwards its events to the MoPub
 * listener. Subclasses only need to supply that InterstitialAdNetwork subclass.
 */
@SuppressWarnings("NullableProblems")
public abstract class InterstitialAdNetworkCustomEventInterstitial extends CustomEventInterstitial {
    private static final String TAG = InterstitialAdNetworkCustomEventInterstitial.class.getCanonicalName();

    /**
     * Read on demand by the inner ActivitySource, so a later load with a different activity
     * changes what the existing network sees.
     */
    Activity activity;
    CustomEventInterstitialListener customEventInterstitialListener;
    InterstitialAdNetwork interstitialAdNetwork;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras)
    {
        // The failure goes to the listener passed in; the stored fields keep their earlier values.
        if (! (context instanceof Activity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

        else {
            this.customEventInterstitialListener = customEventInterstitialListener;
            activity = (Activity) context;
            InterstitialAdNetwork interstitialAdNetwork =
                    getInterstitialAdNetwork();
            // A null result from instantiation means nothing is loaded and MoPub receives no
            // callback.
            if (interstitialAdNetwork != null) {
                interstitialAdNetwork.loadAd(null);
            }
        }
    }

    @Nullable
    private InterstitialAdNetwork getInterstitialAdNetwork() {
        if (interstitialAdNetwork == null) {
            // Created on the first load and reused by later loads and by show.
            interstitialAdNetwork = createInterstitialAdNetworkSubclassInstance();
        }
        return interstitialAdNetwork;
    }

    @Nullable
    private InterstitialAdNetwork createInterstitialAdNetworkSubclassInstance() {
        Class<? extends InterstitialAdNetwork> interstitialAdNetworkSubclass =
                getInterstitialAdNetworkSubclass();
        ActivitySource activitySource = new ActivitySource();
        // Refers to the inner Listener class, which forwards events to the stored MoPub listener.
        InterstitialAdNetwork.Listener listener = new Listener();
        return InterstitialAdNetwork.instantiateInterstitialAdNetworkSubclass(interstitialAdNetworkSubclass, activitySource, listener);
    }

    @Override
    protected void showInterstitial() {
        // Expects an earlier loadInterstitial to have created the network.
        interstitialAdNetwork.showAd();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onInvalidate() {
        if (interstitialAdNetwork != null) {
            interstitialAdNetwork.invalidateAd();
        }
        // Once this is null, every Listener callback below becomes a no-op.
        customEventInterstitialListener = null;
    }

    @NotNull
    public abstract Class<? extends InterstitialAdNetwork> getInterstitialAdNetworkSubclass();

    /**
     * Translates network events: loading failure becomes
     * onInterstitialFailed(ADAPTER_CONFIGURATION_ERROR), loading success becomes
     * onInterstitialLoaded, display becomes onInterstitialShown and dismiss becomes
     * onInterstitialDismissed. The load, invalidate and show notifications are ignored.
     */
    private class Listener implements InterstitialAdNetwork.Listener {
        @Override
        public void onLoadAd(InterstitialAdNetwork interstitialAdNetwork) {
        }

        @Override
        public void onLoadingFailure(InterstitialAdNetwork interstitialAdNetwork, String message) {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }

        @Override
        public void onLoadingSuccess(InterstitialAdNetwork interstitialAdNetwork) {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onInvalidateAd(InterstitialAdNetwork interstitialAdNetwork) {
        }

        @Override
        public void onShowAd(InterstitialAdNetwork interstitialAdNetwork) {
        }

        @Override
        public void onAdDisplay(InterstitialAdNetwork interstitialAdNetwork) {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onAdDismiss(InterstitialAdNetwork interstitialAdNetwork) {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        }
    }

    /**
     * Shares its simple name with com.cydero.robotilities.ActivitySource, which it implements, so
     * unqualified uses in this file mean this class.
     */
    private class ActivitySource implements com.cydero.robotilities.ActivitySource {

        @Nullable
        @Override
        public Activity getActivity() {
            // Null until a load has been called with an Activity context.
            return InterstitialAdNetworkCustomEventInterstitial.this.activity;
        }
    }
}
