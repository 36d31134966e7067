/*
 * Loads and shows one backup interstitial from an adapter class picked by a subclass, driven by
 * repeated calls to showFailoverInterstitialAd. Each call stamps lastTriggerTime and acts on
 * loadingState: INIT and FAILED start a fresh load, LOADING restarts only after the load timeout,
 * and LOADED shows at once. startLoadingAd builds the adapter, marks LOADING and stamps
 * lastLoadTime, and its listener moves the state to LOADED or FAILED. A loaded ad is shown only
 * within the trigger timeout of the latest trigger, and a failed load hands off to the manager
 * from getFailoverManager.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.cydero.ads.ClassUtils;
import com.cydero.ads.interstitial.InterstitialAdLoadingState;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.renvifen.core.ads.MoPubClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSimpleInterstitialFailoverManager extends AbstractInterstitialFailoverManager {

    // Static Constants

    public static final long DEFAULT_TRIGGER_TIMEOUT_TIME_INTERVAL = 3 * 1000; // Trigger: 3 seconds
    public static final long DEFAULT_LOAD_TIMEOUT_TIME_INTERVAL = 15 * 1000; // Load: 15 seconds

    // Instance Variables

    CustomEventInterstitial customEventInterstitial;

    /**
     * The state goes from INIT to LOADING when a load starts, then to LOADED or FAILED from the
     * listener, and back to INIT once an ad is shown.
     */
    InterstitialAdLoadingState loadingState = InterstitialAdLoadingState.INIT;
    /**
     * Set at the start of each trigger, before any load it starts, so handleLoad always has a
     * value to read.
     */
    Date lastTriggerTime = null;
    /**
     * Null until the first load starts; shouldReload treats null as grounds to reload.
     */
    Date lastLoadTime = null;

    /**
     * Set by the base initializeFailoverNetwork; while it is false, each startLoadingAd calls
     * initializeFailoverNetwork before loading.
     */
    private boolean hasInitializedFailoverNetwork = false;

    // Instance Variable methods

    public long getTriggerTimeoutTimeInterval() {
        return DEFAULT_TRIGGER_TIMEOUT_TIME_INTERVAL;
    }

    public long getLoadTimeoutTimeInterval() {
        return DEFAULT_LOAD_TIMEOUT_TIME_INTERVAL;
    }

    public synchronized InterstitialAdLoadingState getInterstitialAdLoadingState() {
        return loadingState;
    }

    public synchronized void setInterstitialAdLoadingState(InterstitialAdLoadingState loadingState) {
        this.loadingState = loadingState;
    }

    // Subclass methods

    /**
     * You need to subclass this, to return the adapter to use, for instance:
     *
     *    public Class<? extends CustomEventInterstitial> getFailoverCustomEventInterstitialSubclass() {
     *       return WBALInterstitialCustomEvent.class;
     *    }
     *
     */
    public abstract Class<? extends CustomEventInterstitial> getFailoverCustomEventInterstitialSubclass();

    // The failover custom event

    CustomEventInterstitial constructFailoverCustomEventInterstitialSubclassInstance() {
        // Also stores the result in customEventInterstitial, which handleLoad and the reload path
        // use later; the field takes whatever createInstance returns, null included.
        customEventInterstitial = ClassUtils.createInstance(getFailoverCustomEventInterstitialSubclass());
        return customEventInterstitial;
    }

    /**
     * The base version only records that initialization happened; the Activity it receives comes
     * from MoPubClient.
     */
    public void initializeFailoverNetwork(Activity activity) {
        hasInitializedFailoverNetwork = true;
        return;
    }

    /**
     * Both extras builders return new empty maps for each load, and startLoadingAd passes them
     * unchanged to loadInterstitial.
     */
    Map<String, Object> makeLocalExtras() {
        return new HashMap<String, Object>();
    }

    Map<String, String> makeServerExtras() {
        return new HashMap<String, String>();
    }

    @Override
    public void showFailoverInterstitialAd() {
        this.lastTriggerTime = new Date();
        switch (getInterstitialAdLoadingState()) {
            case INIT: {
                startLoadingAd();
            } break;
            // With the 15 s load timeout, a load begun 10 s ago is left running, while one begun
            // 16 s ago is invalidated and replaced.
            case LOADING: {
                // TODO, arbitrary, abort and reload if more than a certain number of seconds has passed
                if (shouldReload() == true) {
                    this.customEventInterstitial.onInvalidate();
                    // Cleared first so that startLoadingAd does not invalidate the same adapter a
                    // second time.
                    this.customEventInterstitial = null;
                    startLoadingAd();
                }
            } break;
            case LOADED: {
                handleLoad();
            } break;
            case FAILED: {
                // weird, should not happen
                startLoadingAd();
            } break;
        }
    }

    private void startLoadingAd() {
        Activity activity = MoPubClient.getInterstitialAdActivity();
        if (this.hasInitializedFailoverNetwork == false) {
            this.initializeFailoverNetwork(activity);
        }
        // An adapter left from an earlier load is invalidated before a new instance replaces it in
        // the field.
        if (this.customEventInterstitial != null) {
            // TODO, we may want to provide some kind of message back to this ad type that it should not fire
            this.customEventInterstitial.onInvalidate();
        }
        CustomEventInterstitial failoverCustomEventInterstitial = constructFailoverCustomEventInterstitialSubclassInstance();
        // If no instance was made, no load starts and the state stays as it was.
        if (failoverCustomEventInterstitial != null) {
            Map<String, Object> localExtras = makeLocalExtras();
            Map<String, String> serverExtras = makeServerExtras();
            CustomEventInterstitial.CustomEventInterstitialListener loadListener = new CustomEventInterstitial.CustomEventInterstitialListener() {
                @Override
                public void onInterstitialLoaded() {
                    // LOADED is set first so that, if handleLoad declines to show, the next
                    // trigger takes the LOADED branch and shows this ad.
                    AbstractSimpleInterstitialFailoverManager.this.setInterstitialAdLoadingState(InterstitialAdLoadingState.LOADED);
                    MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("failover ad loaded");
                    // Discard the loaded ad if too much time has passed
                    handleLoad();
                }

                @Override
                public void onInterstitialFailed(MoPubErrorCode errorCode) {
                    AbstractSimpleInterstitialFailoverManager.this.setInterstitialAdLoadingState(InterstitialAdLoadingState.FAILED);
                    MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("failover ad failed");
                    // By default getFailoverManager builds a new ZeroInterstitialFailoverManager
                    // on each call, so each failure hands off to a fresh manager.
                    AbstractInterstitialFailoverManager manager =
                            AbstractSimpleInterstitialFailoverManager.this.getFailoverManager();
                    // This could cause an infinite loop
                    MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("triggering failover from failover");
                    manager.showFailoverInterstitialAd();
                }

                @Override
                public void onInterstitialShown() {
                    MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("failover ad shown");
                }

                @Override
                public void onInterstitialClicked() {

                }

                @Override
                public void onLeaveApplication() {

                }

                @Override
                public void onInterstitialDismissed() {
                    // XXXX: not sure if we should do any safety checks here to make sure we aren't just testing the failover!
                    MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("failover ad dismissed");
                }
            };

            // The state and lastLoadTime are set before loadInterstitial, so an adapter that calls
            // back at once does not have its LOADED or FAILED overwritten by LOADING.
            setInterstitialAdLoadingState(InterstitialAdLoadingState.LOADING);
            this.lastLoadTime = new Date();
            failoverCustomEventInterstitial.loadInterstitial(activity, loadListener, localExtras, serverExtras);
        }
    }

    private void handleLoad() {
        // Discard the loaded ad if too much time has passed
        Date now = new Date();
        // Example: a trigger at 0 ms and a load done at 2000 ms give 2000 < 3000, so the ad is
        // shown; a load done at 5000 ms stays LOADED until the next trigger, which resets the
        // clock to near zero.
        long timeElapsedSinceTrigger = now.getTime() - this.lastTriggerTime.getTime();
        if (timeElapsedSinceTrigger < getTriggerTimeoutTimeInterval()) {
            MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("showing failover ad");
            customEventInterstitial.showInterstitial();
            // The state goes back to INIT so the next trigger loads a new ad instead of showing
            // this one again.
            setInterstitialAdLoadingState(InterstitialAdLoadingState.INIT);
        }
    }

    private boolean shouldReload() {
        boolean shouldReload = true;

        if (this.lastLoadTime != null) {
            Date now = new Date();
            long timeElapsedSinceLoad = now.getTime() - this.lastLoadTime.getTime();
            if (timeElapsedSinceLoad < getLoadTimeoutTimeInterval()) {
                shouldReload = false;
            }
        }

        return shouldReload;
    }

    // manager

    public AbstractInterstitialFailoverManager getFailoverManager() {
        // default: don't manage the failover, just pick one
        return new ZeroInterstitialFailoverManager();
    }
}
