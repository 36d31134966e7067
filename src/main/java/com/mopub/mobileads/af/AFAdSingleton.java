/*
 * Wraps one shared ApplifierImpact SDK session as an AdSingleton and turns its callbacks into
 * MoPub interstitial events. The constructor runs on the first getInstance(Activity) call. It
 * starts the SDK with this object as its listener and fills the show options. loadAd reports a
 * load at once if campaigns already arrived, fails at once after a fetch failure, and otherwise
 * waits with a 60 second timeout; onCampaignsAvailable, onCampaignsFetchFailed or the timeout then
 * settles the wait. isApparentlyLoading marks a pending load, and whichever of these runs first
 * clears it, as does invalidate.
 */
package com.mopub.mobileads.af;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBAFInterstitialCustomEvent;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.renvifen.core.ads.AdSingleton;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.datasource.AdDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Singleton class that helps interface with the ApplifierImpact SDK.
 */
public class AFAdSingleton extends AdSingleton implements Application.ActivityLifecycleCallbacks, IApplifierImpactListener {
    private static final String TAG = AFAdSingleton.class.getCanonicalName();
    /**
     * 60 * 1000 = 60000 ms, the longest loadAd waits for campaigns before reporting no fill.
     */
    private static final long TIMEOUT_MILLISECONDS = 60 * 1000;
    private static AFAdSingleton instance;

    /**
     * True while a loadAd call waits for the campaign callback; it stops a second timeout from
     * being posted and stops one load from being settled twice.
     */
    private boolean isApparentlyLoading = false;
    /**
     * Set by onCampaignsFetchFailed; nothing in this class clears it, so every later loadAd fails
     * at once.
     */
    private boolean hasFailed = false;

    private Handler timeoutHandler = new Handler();
    private Runnable handleTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag check turns a timeout that fires after the load was already settled into a
            // no-op.
            if (isApparentlyLoading) {
                MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBAFInterstitialCustomEvent.class, "no campaigns became available in the last " + TIMEOUT_MILLISECONDS + "ms");
                safeListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                isApparentlyLoading = false;
            }
        }
    };

    /**
     * Creates the singleton on the first call only; later calls ignore the activity they pass.
     */
    public static AFAdSingleton getInstance(Activity activity) {
        if (instance == null) {
            instance = new AFAdSingleton(activity);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Activity) has run once.
     */
    @Nullable
    public static AFAdSingleton getInstance() {
        return instance;
    }

    /**
     * Show options built in the constructor and reused by every showAd, so an entry added by one
     * show stays for the next.
     */
    Map<String, Object> options = new HashMap<>();

    /**
     * Becomes true on the first onCampaignsAvailable and is never reset here.
     */
    private AtomicBoolean campaignsAvailable = new AtomicBoolean(false);

    private AFAdSingleton(Activity activity) {
        ApplifierImpact.setDebugMode(AdDataSource.getSharedInstance().isDebugMode());
        ApplifierImpact.setTestMode(false);
        Applifier applifier = AdConfig.get(Applifier.class);
        // The SDK is given this object as its listener, so the campaign and impact callbacks below
        // arrive here.
        new ApplifierImpact(activity, applifier.getId(), this);

        options.put("noOfferScreen", true);
        options.put("useDeviceOrientationForVideo", true);
        options.put("muteVideoSounds", AdDataSource.getSharedInstance().isAdsApplifierMuteEnabled());

        MoPubInterstitialAdLogger.logInternalLoadLogEvent(WBAFInterstitialCustomEvent.class);
    }

    @Override
    public void loadAd(final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener) {
        super.loadAd(customEventInterstitialListener);
        if (hasFailed) {
            MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBAFInterstitialCustomEvent.class, "already failed to fetch campaigns.  Failing immediately");
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            return;
        }
        // Campaigns that arrived before this call let the load succeed immediately, with no
        // timeout armed.
        if (campaignsAvailable.get()) {
            safeListener.onInterstitialLoaded();
        } else {
            MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBAFInterstitialCustomEvent.class, "no campaigns are available yet");
            // A second loadAd while one is pending posts no new timeout, so the first call's 60 s
            // deadline still applies.
            if (!isApparentlyLoading) {
                timeoutHandler.postDelayed(handleTimeoutRunnable, TIMEOUT_MILLISECONDS);
                isApparentlyLoading = true;
            }
        }
    }

    @Override
    public void showAd() {
        long userId = AdDataSource.getSharedInstance().getUserId();
        // A sid is added only for a positive user id; a zero or negative id leaves any sid stored
        // by an earlier show in the map.
        if (userId > 0) {
            options.put("sid", userId);
        }

        ApplifierImpact.instance.showImpact(options);
    }

    @Override
    public void invalidate() {
        // Cancelling the timeout and clearing the flag before the base invalidate keeps a later
        // timeout or campaign callback from settling this load.
        timeoutHandler.removeCallbacks(handleTimeoutRunnable);
        isApparentlyLoading = false;
        Timber.d("invalidate in AFAdSingleton");
        super.invalidate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Hands each resumed activity to the SDK so it works with the current activity.
        ApplifierImpact.instance.changeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onImpactClose() {
        safeListener.onInterstitialDismissed();
    }

    @Override
    public void onImpactOpen() {
        safeListener.onInterstitialShown();
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
    }

    @Override
    public void onCampaignsAvailable() {
        // Recorded even when no load is pending, so the next loadAd succeeds at once.
        campaignsAvailable.set(true);
        MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBAFInterstitialCustomEvent.class, "campaigns available");
        if (isApparentlyLoading) {
            safeListener.onInterstitialLoaded();
            timeoutHandler.removeCallbacks(handleTimeoutRunnable);
            isApparentlyLoading = false;
        }
    }

    @Override
    public void onCampaignsFetchFailed() {
        MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBAFInterstitialCustomEvent.class, "failed to fetch campaigns");
        // Marked before the pending check so that later loads fail fast as well.
        hasFailed = true;
        if (isApparentlyLoading) {
            safeListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            timeoutHandler.removeCallbacks(handleTimeoutRunnable);
            isApparentlyLoading = false;
        }
    }
}
