/*
 * Wraps one InterstitialAdNetwork built from a chosen subclass, with this manager acting as both
 * its activity source and its listener. load drops a FAILED ad and asks for a new one. show
 * displays a READY ad, or else reports the miss to MoPubClient and loads again. When the network
 * asks for it, each load start arms a timer on a handler that invalidates an ad still loading 30
 * seconds later. Display callbacks are passed on to the AdDisplayListener.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.os.Handler;

import com.cydero.ads.interstitial.AbstractSimpleInterstitialAdFailoverManager;
import com.cydero.ads.interstitial.InterstitialAdFailoverManager;
import com.cydero.ads.interstitial.InterstitialAdNetwork;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.cydero.robotilities.ActivitySource;
import com.mopub.mobileads.AbstractCustomEventInterstitialPrecacheSingletonProxy;

/**
 * Loads and shows the MoPub interstitial. A show with no ad ready goes to failover (the Rubicon
 * network, then nothing more) and starts a new load.
 */
public class CoreInterstitialAdManager implements ActivitySource, InterstitialAdNetwork.Listener {
    /**
     * InterstitialAdNetwork's load timeout (its getter is protected there).
     */
    private static final long LOAD_TIMEOUT_MILLISECONDS = 30000L;

    private final Activity activity;
    private final InterstitialAdNetwork interstitialAdNetwork;
    /**
     * Built only by the public constructor; a subclass using the package constructor gets none.
     */
    private InterstitialAdFailoverManager interstitialAdFailoverManager;
    private AdDisplayListener adDisplayListener;
    /**
     * new Handler() binds to the looper of the constructing thread, so the manager must be built
     * on a thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Acts only if the network is still LOADING when the timer fires, so a load that succeeded or
     * failed within the 30 seconds is left alone.
     */
    private final Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (interstitialAdNetwork.getState() == InterstitialAdNetwork.State.LOADING) {
                MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("interstitial load timed out");
                interstitialAdNetwork.invalidateAd();
            }
        }
    };

    /**
     * Network set-up is done by the package constructor; this one adds the failover manager and
     * starts precaching.
     */
    public CoreInterstitialAdManager(final Activity activity) {
        this(activity, CoreMoPubInterstitialAdNetwork.class);
        interstitialAdFailoverManager = new AbstractSimpleInterstitialAdFailoverManager() {
            @Override
            public Class<? extends InterstitialAdNetwork> getInterstitalAdNetworkSubclass() {
                return CoreFailoverInterstitialAdNetwork.class;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public InterstitialAdFailoverManager getInterstitialAdFailoverManager() {
                // Returning null gives the failover network no further fallback of its own.
                return null;
            }
        };
        // Starts the networks that the ad config lists for precaching.
        AbstractCustomEventInterstitialPrecacheSingletonProxy.initializeWithActivity(activity);
    }

    /**
     * Package-private so a subclass can choose the network class; activity is assigned first so
     * getActivity already returns it while the network is being built.
     */
    CoreInterstitialAdManager(Activity activity, Class<? extends InterstitialAdNetwork> interstitialAdNetworkSubclass) {
        this.activity = activity;
        interstitialAdNetwork = InterstitialAdNetwork.instantiateInterstitialAdNetworkSubclass(interstitialAdNetworkSubclass, this, this);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public void setAdDisplayListener(AdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    /**
     * Starts a load when idle; a failed ad is dropped first.
     */
    public void load() {
        // A FAILED ad is invalidated before loadAd, so the new load does not start from the failed
        // state; in other states loadAd is called directly.
        if (interstitialAdNetwork.getState() == InterstitialAdNetwork.State.FAILED) {
            interstitialAdNetwork.invalidateAd();
        }
        interstitialAdNetwork.loadAd(null);
    }

    public void show() {
        // Any state other than READY, LOADING included, counts as a missed show.
        if (interstitialAdNetwork.getState() == InterstitialAdNetwork.State.READY) {
            interstitialAdNetwork.showAd();
        } else {
            // Reports the miss first, then load() asks for a fresh ad so a later show may find one
            // READY.
            MoPubClient.handleInterstitialAdFailure();
            load();
        }
    }

    public void handleFailover() {
        interstitialAdFailoverManager.handleFailover();
    }

    @Override
    public void onLoadAd(InterstitialAdNetwork interstitialAdNetwork) {
        MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("load interstitial");
        // Removing any pending timer first keeps at most one armed, so a restarted load gets a
        // full 30 seconds from its own start.
        handler.removeCallbacks(loadTimeoutRunnable);
        if (interstitialAdNetwork.shouldCheckTimeoutOnLoad()) {
            handler.postDelayed(loadTimeoutRunnable, LOAD_TIMEOUT_MILLISECONDS);
        }
    }

    @Override
    public void onLoadingSuccess(InterstitialAdNetwork interstitialAdNetwork) {
        MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("interstitial loaded");
    }

    @Override
    public void onLoadingFailure(InterstitialAdNetwork interstitialAdNetwork, String message) {
        MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("interstitial failed: " + message);
    }

    /**
     * Nothing to undo here; a pending timeout only acts while the state is LOADING.
     */
    @Override
    public void onInvalidateAd(InterstitialAdNetwork interstitialAdNetwork) {
    }

    @Override
    public void onShowAd(InterstitialAdNetwork interstitialAdNetwork) {
        // Called without a null check, so setAdDisplayListener must come before the first ad is
        // shown.
        adDisplayListener.onShowAd(interstitialAdNetwork);
    }

    @Override
    public void onAdDisplay(InterstitialAdNetwork interstitialAdNetwork) {
        adDisplayListener.onAdDisplay(interstitialAdNetwork);
    }

    @Override
    public void onAdDismiss(InterstitialAdNetwork interstitialAdNetwork) {
        adDisplayListener.onAdDismiss(interstitialAdNetwork);
    }
}
