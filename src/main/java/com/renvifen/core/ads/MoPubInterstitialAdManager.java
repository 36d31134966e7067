/*
 * Wraps a single MoPubInterstitial in a state machine with the states INIT, LOADING, LOADED and
 * FAILED. The state decides whether a load request starts a network load, and whether a show
 * request displays the ad or falls back to MoPubClient's failover. The SDK listener set up in the
 * constructor moves the state to LOADED or FAILED as results arrive. loadInterstitialAd moves it
 * to LOADING, and showInterstitialAd moves it back to INIT. State reads and writes go through
 * methods synchronized on this instance, so callers and the listener share one lock. A LOADING
 * state at least one minute old counts as stuck, and a new load is started.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;

import com.mopub.mobileads.AbstractCustomEventInterstitialPrecacheSingletonProxy;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.cydero.ads.interstitial.InterstitialAdLoadingState;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class MoPubInterstitialAdManager {

    // how long, when a load is requested, until we automatically start to load the next ad.
    private static final long LOAD_REFRESH_TIME = DateUtils.MINUTE_IN_MILLIS;
    private static final boolean SHOULD_IMMEDIATELY_LOAD_NEXT_AD = false;

    /**
     * Local broadcast action string. MoPubClient sends the same action.
     */
    public static final String LATE_PRECACHE = "com.renvifen.core.ads.MoPubInterstitialAdManager$LATE_PRECACHE";
    private static final String TAG = MoPubInterstitialAdManager.class.getCanonicalName();
    private static View adContentView = null;

    private MoPubInterstitial moPubInterstitial;
    private InterstitialAdLoadingState loadingState;
    private Activity activity;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Start time of the latest load. It is compared against LOAD_REFRESH_TIME and used for the
     * latency figures in the listener logs.
     */
    @Nullable
    private Date lastAdLoad = null;

    public MoPubInterstitialAdManager(Activity activity) {
        this.activity = activity;
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        String controllerId = MoPubClient.getMoPubAdUnit();
        moPubInterstitial = new MoPubInterstitial(activity, controllerId);

        MoPubKeywords keywords = new MoPubKeywords();
        // Sends keywords for device, attribution and app version as one comma-joined string.
        moPubInterstitial.setKeywords(keywords.toString());

        // Starting in INIT means the first loadInterstitialAd call always starts a load.
        loadingState = InterstitialAdLoadingState.INIT;
        // Must run after moPubInterstitial is assigned, because the listener is set on that
        // object.
        setupListener();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        // The SDK object is updated first, so later loads and shows use the new activity.
        if(moPubInterstitial != null) {
            moPubInterstitial.setActivity(activity);
        }
        this.activity = activity;
    }

    public synchronized InterstitialAdLoadingState getInterstitialAdLoadingState() {
        return loadingState;
    }

    public synchronized void setInterstitialAdLoadingState(InterstitialAdLoadingState newState) {
        loadingState = newState;
    }

    /**
     * Example: a load starts at t=0 and the state becomes LOADING. A call at t=30 s does nothing,
     * and a call at t=60 s starts a new load. In LOADED state a call never reloads, so a ready ad
     * is kept until it is shown.
     */
    public synchronized void loadInterstitialAd() {
        // we should load an ad if:
        // #1  we haven't loaded an ad yet.
        // #2  we have not successfully finished loading an ad.
        // #3  we haven't loaded an ad for a while.
        if (loadingState == InterstitialAdLoadingState.INIT
                || loadingState == InterstitialAdLoadingState.FAILED
                || (loadingState == InterstitialAdLoadingState.LOADING && shouldForceAdLoad())) {
            internalLoadInterstitialAd();
        }
    }

    private synchronized void internalLoadInterstitialAd() {
        // LOADING is set before load() is called, so overlapping requests find LOADING and skip
        // unless the load has gone stale.
        setInterstitialAdLoadingState(InterstitialAdLoadingState.LOADING);
        MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("load interstitial");
        // The start time is recorded here and not in the listener, so the stale check and the
        // logged intervals measure from the request.
        lastAdLoad = new Date();

        moPubInterstitial.load();
    }

    public void latePrecacheInterstitialAd() {
        localBroadcastManager.sendBroadcast(new Intent(LATE_PRECACHE));
    }

    public synchronized void showInterstitialAd() {

        // if not loaded yet or loading, show failover
        // if loaded, show the interstitial ad
        // if failed, show failover, setInterstitialAdLoadingState(INIT) and attempt load()

        switch (loadingState) {
            // INIT falls through to LOADING: with no ready ad, the client's failover runs instead.
            case INIT:
            case LOADING:
                MoPubClient.handleInterstitialAdFailure();
                break;
            case LOADED:
                // Reset to INIT before showing, because loadInterstitialAd ignores LOADED. Without
                // this reset, no later load would ever start.
                setInterstitialAdLoadingState(InterstitialAdLoadingState.INIT);
                internalShowInterstitialAd();
                break;
            case FAILED:
                MoPubClient.handleInterstitialAdFailure();
                // Resetting to INIT makes the loadInterstitialAd call below pass its check and
                // retry at once. The lock is re-entrant, so the nested synchronized call does not
                // block.
                setInterstitialAdLoadingState(InterstitialAdLoadingState.INIT);
                loadInterstitialAd();
                break;
            default:
                break;
        }

    }

    private synchronized void internalShowInterstitialAd() {
        MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("show interstitial");
        moPubInterstitial.show();
    }

    private boolean shouldForceAdLoad() {
        final boolean shouldForce = lastAdLoad == null
                || new Date().getTime() - lastAdLoad.getTime() >= LOAD_REFRESH_TIME;

        if (shouldForce) {
            MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("current ad took more than "
                    + LOAD_REFRESH_TIME + "ms to load.  Loading the next ad.");
        }

        return shouldForce;
    }

    private void setupListener() {
        MoPubInterstitial.InterstitialAdListener interstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Date now = new Date();
                // Stays 0 when no load start was recorded.
                long interval = 0;
                if (lastAdLoad != null) {
                    interval = now.getTime() - lastAdLoad.getTime();
                }
                MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("interstitial loaded (" + interval + "ms)");

                // The LOADED state is what lets the next showInterstitialAd display this ad.
                synchronized (MoPubInterstitialAdManager.this) {
                    setInterstitialAdLoadingState(InterstitialAdLoadingState.LOADED);
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Date now = new Date();
                long interval = 0;
                if (lastAdLoad != null) {
                    interval = now.getTime() - lastAdLoad.getTime();
                }
                MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("interstitial failed (" + interval + "ms)");
                // FAILED lets the next loadInterstitialAd start a fresh load, and makes
                // showInterstitialAd run failover and reload.
                setInterstitialAdLoadingState(InterstitialAdLoadingState.FAILED);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("interstitial shown");
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("interstitial dismissed");
            }
        };

        moPubInterstitial.setInterstitialAdListener(interstitialAdListener);
    }

    public void destroy() {
        // Releases the wrapped SDK interstitial. Nothing here resets the state afterwards.
        moPubInterstitial.destroy();
    }

    public static void initializeNetworks(Activity activity) {
        // Static, so ad networks can be set up with an activity before any manager exists.
        AbstractCustomEventInterstitialPrecacheSingletonProxy.initializeWithActivity(activity);
    }
}
