/*
 * Drives one banner adapter class on demand and reports each change to a delegate. load builds a
 * new adapter instance, stamps the start time and asks it for a banner. The listener records the
 * returned view or the failure, tears the adapter down and notifies the delegate. Whether the
 * network is active is not stored here but read from the shared
 * SwitchBannerLoadingFailureDataSource, keyed by adapter class.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import com.cydero.ads.ClassUtils;
import com.cydero.ads.banner.mopub.MoPubBannerAdLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class BannerAdNetworkController {

    private static final String TAG = BannerAdNetworkController.class.getCanonicalName();

    public interface Delegate {
        public abstract void onBannerAdNetworkControllerUpdate(BannerAdNetworkController controller);
    }

    @Nullable
    private Date adLoadStartTime = null;

    private Context context;
    private Class<? extends CustomEventBanner> customEventBannerSubclass;
    /**
     * Non-null only while a load is pending, which is exactly what isAdLoading reports.
     */
    private CustomEventBanner customEventBanner;

    private View adView;
    /**
     * Not reset when a new load starts, so adReady and adView keep the last result until the next
     * callback; a failure clears adReady but keeps the old view.
     */
    private boolean adReady;

    private Delegate delegate;
    private CustomEventBanner.CustomEventBannerListener customEventBannerListener;

    public BannerAdNetworkController(Context context, Class<? extends CustomEventBanner> customEventBannerSubclass, Delegate delegate) {
        this.context = context;
        this.customEventBannerSubclass = customEventBannerSubclass;
        this.delegate = delegate;
        this.customEventBannerListener = new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View view) {
                Date now = new Date();
                long duration = 0;
                // The duration stays 0 if no load start was recorded; it is used only in the log
                // line.
                if (BannerAdNetworkController.this.adLoadStartTime != null) {
                    duration = now.getTime() - BannerAdNetworkController.this.adLoadStartTime.getTime();
                }
                MoPubBannerAdLogger.logProxyLifecycleAdLogEvent(customEventBannerSubclass, "ad network controller ad loaded (" + duration + "ms)");
                BannerAdNetworkController.this.adView = view;
                BannerAdNetworkController.this.adReady = true;
                // The adapter is invalidated right after a success while its view is kept, so
                // isAdLoading turns false as isAdReady turns true.
                BannerAdNetworkController.this.invalidate();
                BannerAdNetworkController.this.postUpdate();
            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                Date now = new Date();
                long duration = 0;
                if (BannerAdNetworkController.this.adLoadStartTime != null) {
                    duration = now.getTime() - BannerAdNetworkController.this.adLoadStartTime.getTime();
                }
                MoPubBannerAdLogger.logProxyLifecycleAdLogEvent(customEventBannerSubclass, "ad network controller ad failed (" + duration + "ms)");
                BannerAdNetworkController.this.adReady = false;
                BannerAdNetworkController.this.invalidate();
                BannerAdNetworkController.this.postUpdate();
            }

            @Override
            public void onBannerExpanded() {

            }

            @Override
            public void onBannerCollapsed() {

            }

            @Override
            public void onBannerClicked() {

            }

            @Override
            public void onLeaveApplication() {

            }
        };
    }

    // Getters

    public Class<? extends CustomEventBanner> getCustomEventBannerSubclass() {
        return this.customEventBannerSubclass;
    }

    public View getAdView() {
        return this.adView;
    }

    public boolean isAdReady() {
        return adReady;
    }

    public boolean isAdLoading() {
        return (this.customEventBanner != null);
    }

    // Actions

    public boolean isActive() {
        return (SwitchBannerLoadingFailureDataSource.getSharedInstance().networkWithNetworkClassShouldFail(customEventBannerSubclass) == false);
    }

    public void toggleActive() {
        // an active network becomes failing, and vice versa
        boolean shouldFail = isActive();
        // An active network gets shouldFail true and an inactive one gets false, so each call
        // flips the shared flag, and then the delegate is told.
        SwitchBannerLoadingFailureDataSource.getSharedInstance().setShouldFailForNetwork(customEventBannerSubclass, shouldFail);
        postUpdate();
    }

    public void load() {
        if (this.customEventBanner != null) {
            // The earlier adapter is invalidated here but stays in the field until createInstance
            // replaces it.
            this.customEventBanner.onInvalidate(); // fail existing adapter
        }
        this.adLoadStartTime = new Date();

        this.customEventBanner = ClassUtils.createInstance(this.customEventBannerSubclass);
        if (this.customEventBanner != null) {
            Map<String, Object> localExtras = new HashMap<String, Object>();
            Map<String, String> serverExtras = new HashMap<String, String>();

            // The delegate hears of the new load before loadBanner runs, so it sees isAdLoading
            // true even if the adapter calls back at once.
            postUpdate();

            this.customEventBanner.loadBanner(this.context, this.customEventBannerListener, localExtras, serverExtras);
        }
    }

    public void postUpdate() {
        if (this.delegate != null) {
            this.delegate.onBannerAdNetworkControllerUpdate(this);
        }
    }

    // utility

    private void invalidate() {
        // The null check makes repeated invalidate and destroy calls a no-op.
        if (this.customEventBanner != null) {
            this.customEventBanner.onInvalidate();
            this.customEventBanner = null;
        }
    }

    public void destroy() {
        invalidate();
    }
}
