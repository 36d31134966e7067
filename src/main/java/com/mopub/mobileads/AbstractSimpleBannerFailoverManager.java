/*
 * Loads one failover banner from a subclass-supplied network and reports the outcome through a
 * BannerFailoverListener, racing the load against a timeout. Each showFailoverBannerAd call first
 * cancels any pending timeout and destroys the previous banner, then creates a new banner, arms a
 * Handler timeout and starts the load. The banner's load callbacks and the timeout runnable each
 * end the attempt, with failure and timeout destroying the banner before reporting.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.cydero.ads.banner.mopub.MoPubBannerAdLogger;
import com.renvifen.core.ads.MoPubClient;

import java.util.HashMap;
import java.util.Map;

/**
 * this is a boilerplate implementation of AbstractBannerFailoverManager
 * that handles the load/timeout process.  Many failover management
 * situations will need to do more than this, such as checking for
 * the availability of a cached ad and perhaps restarting the
 * auto-refresh process if no such ad is available.  Hence, rather
 * than pollute this with extra annoyances, we reflect as much of
 * this boilerplate here in case it can be reused in simpler
 * situations.
 */
public abstract class AbstractSimpleBannerFailoverManager extends AbstractBannerFailoverManager {

    
    /**
     * Banner of the current attempt; null when none is active.
     */
    private CustomEventBanner customEventBanner;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;


    @Override
    public void showFailoverBannerAd(final BannerFailoverListener bannerFailoverListener) {
        
        // The handler is null before the first call, so there is nothing to cancel then.
        if (timeoutHandler != null) {
            cancelTimeout();
        }
        destroyBanner();
        
        customEventBanner = instantiateFailoverCustomEventBannerSubclass();
        // No instance means immediate failure with UNSPECIFIED, and no timeout is armed.
        if (customEventBanner == null) {
            bannerFailoverListener.bannerFailoverFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }

        Activity activity = MoPubClient.getBannerAdActivity();
        CustomEventBanner.CustomEventBannerListener customEventBannerListener = new CustomEventBanner.CustomEventBannerListener() {

            @Override
            public void onBannerLoaded(View bannerView) {
                // Cancelling keeps the runnable from reporting a timeout after success; the loaded
                // banner is kept.
                cancelTimeout();
                MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("failover ad loaded");
                bannerFailoverListener.bannerFailoverLoaded(bannerView);
            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                cancelTimeout();
                MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("failover ad failed to load");
                destroyBanner();
                bannerFailoverListener.bannerFailoverFailed(errorCode);
            }

            @Override
            public void onBannerClicked() {}
                
            @Override
            public void onLeaveApplication() {}
                
            @Override
            public void onBannerExpanded() {}

            @Override
            public void onBannerCollapsed() {}
        };

        Map<String, Object> localExtras = makeLocalExtras();
        Map<String, String> serverExtras = makeServerExtras();

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                
                MoPubBannerAdLogger.logMoPubLifecycleAdLogEvent("failover ad timed out");
                
                // The banner is destroyed before reporting. Example: with the default interval, a
                // banner that has not called back within 10000 ms is reported as NETWORK_TIMEOUT.
                destroyBanner();
                bannerFailoverListener.bannerFailoverFailed(MoPubErrorCode.NETWORK_TIMEOUT);
            }
        };

        // Armed before loadBanner so a banner that calls back synchronously still finds a runnable
        // to cancel; new Handler() binds to the calling thread's Looper, so the runnable runs on
        // that thread.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(timeoutRunnable, getLoadTimeoutTimeInterval());
        customEventBanner.loadBanner(activity, customEventBannerListener, localExtras, serverExtras);
    }

    /**
     * Empty by default; subclasses override these to pass extras to the failover banner.
     */
    public Map<String, Object> makeLocalExtras() {
        return new HashMap<>();
    }

    public Map<String, String> makeServerExtras() {
        return new HashMap<>();
    }
    
    private void cancelTimeout()
    {
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }
    
    /**
     * Invalidates and drops the banner; a second call does nothing.
     */
    private void destroyBanner()
    {
        if (customEventBanner != null)
        {
            customEventBanner.onInvalidate();
            customEventBanner = null;
        }
    }

    public long getLoadTimeoutTimeInterval() {
        // Ten seconds in milliseconds: 1000 times 10.
        return 1000L * 10;
    }

    public abstract CustomEventBanner instantiateFailoverCustomEventBannerSubclass();
}
