/*
 * Steps one interstitial adapter class through INIT, LOADING and LOADED on request and tells a
 * delegate after each change. cycle is the single entry point for repeated requests: in INIT it
 * loads, in LOADED it shows, and otherwise it does nothing. load and show check the state first,
 * so out-of-order calls are ignored. Listener callbacks advance the state and tear down the
 * adapter after a failure or a dismissal. The active flag is held in a shared failure data source
 * keyed by adapter class.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.cydero.ads.ClassUtils;
import com.cydero.ads.interstitial.InterstitialAdLoadingState;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class InterstitialAdNetworkController {

    private static final String TAG = InterstitialAdNetworkController.class.getCanonicalName();

    @Nullable
    private Date adLoadStartTime = null;

    private Context context;
    private Class<? extends CustomEventInterstitial> customEventInterstitialSubclass;
    private CustomEventInterstitial customEventInterstitial;

    /**
     * This class stores only INIT, LOADING and LOADED here; a failed load returns to INIT rather
     * than FAILED, so the next cycle retries.
     */
    InterstitialAdLoadingState interstitialAdLoadingState;

    Delegate delegate;
    CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener;

    public interface Delegate {
        public abstract void onInterstitialAdNetworkControllerUpdate(InterstitialAdNetworkController controller);
    }

    public InterstitialAdNetworkController(Context context,
                                           Class<? extends CustomEventInterstitial> customEventInterstitialSubclass,
                                           Delegate delegate) {
        this.context = context;
        this.customEventInterstitialSubclass = customEventInterstitialSubclass;
        this.interstitialAdLoadingState = InterstitialAdLoadingState.INIT;
        this.delegate = delegate;
        this.customEventInterstitialListener = new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                Date now = new Date();
                long duration = 0;
                if (InterstitialAdNetworkController.this.adLoadStartTime != null) {
                    duration = now.getTime() - InterstitialAdNetworkController.this.adLoadStartTime.getTime();
                }
                MoPubInterstitialAdLogger.logProxyLifecycleAdLogEvent(customEventInterstitialSubclass, "ad network controller ad loaded (" + duration + "ms)");
                InterstitialAdNetworkController.this.interstitialAdLoadingState = InterstitialAdLoadingState.LOADED;
                InterstitialAdNetworkController.this.postUpdate();
            }

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                Date now = new Date();
                long duration = 0;
                if (InterstitialAdNetworkController.this.adLoadStartTime != null) {
                    duration = now.getTime() - InterstitialAdNetworkController.this.adLoadStartTime.getTime();
                }
                MoPubInterstitialAdLogger.logProxyLifecycleAdLogEvent(customEventInterstitialSubclass, "ad network controller ad failed (" + duration + "ms)");
                InterstitialAdNetworkController.this.interstitialAdLoadingState = InterstitialAdLoadingState.INIT;
                InterstitialAdNetworkController.this.invalidate();
                InterstitialAdNetworkController.this.postUpdate();
            }

            @Override
            public void onInterstitialShown() {
                // show has already set INIT, so this mostly tells the delegate again once the ad
                // is reported shown.
                InterstitialAdNetworkController.this.interstitialAdLoadingState = InterstitialAdLoadingState.INIT;
                InterstitialAdNetworkController.this.postUpdate();
            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onLeaveApplication() {

            }

            @Override
            public void onInterstitialDismissed() {
                // Dismissal only releases the adapter; the state is already INIT from show, so no
                // update is posted.
                InterstitialAdNetworkController.this.invalidate();
            }
        };
    }

    // Getters

    public Class<? extends CustomEventInterstitial> getCustomEventInterstitialSubclass() {
        return this.customEventInterstitialSubclass;
    }

    public InterstitialAdLoadingState getInterstitialAdLoadingState() {
        return this.interstitialAdLoadingState;
    }

    public boolean isActive() {
        // The result is inverted because the data source stores whether the class should fail.
        return (SwitchInterstitialLoadingFailureDataSource.getSharedInstance().networkWithNetworkClassShouldFail(customEventInterstitialSubclass) == false);
    }

    // Actions

    public void toggleActive() {
        // an active network becomes failing, and vice versa
        boolean shouldFail = isActive();
        SwitchInterstitialLoadingFailureDataSource.getSharedInstance().setShouldFailForNetwork(customEventInterstitialSubclass, shouldFail);
        postUpdate();
    }

    public synchronized void cycle() {
        // Example: the first cycle in INIT starts a load and moves to LOADING; cycles during
        // LOADING do nothing; after onInterstitialLoaded the next cycle shows the ad and returns
        // to INIT.
        if (this.interstitialAdLoadingState == InterstitialAdLoadingState.INIT) {
            this.load();
        } else if (this.interstitialAdLoadingState == InterstitialAdLoadingState.LOADED) {
            this.show();
        }
    }

    public synchronized void load() {
        if (this.interstitialAdLoadingState == InterstitialAdLoadingState.INIT) {
            this.adLoadStartTime = new Date();
            // After show the state is INIT but the shown adapter stays until dismissal, so a new
            // load invalidates that adapter here.
            invalidate(); // kill possible ghost adapters
            this.customEventInterstitial = ClassUtils.createInstance(this.customEventInterstitialSubclass);
            // If no instance is made, the state stays INIT and the delegate is not told.
            if (this.customEventInterstitial != null) {
                Map<String, Object> localExtras = new HashMap<String, Object>();
                Map<String, String> serverExtras = new HashMap<String, String>();
                // The state is set and the delegate told before loadInterstitial, so a callback
                // that fires at once is not overwritten with LOADING.
                this.interstitialAdLoadingState = InterstitialAdLoadingState.LOADING;
                postUpdate();
                this.customEventInterstitial.loadInterstitial(this.context, this.customEventInterstitialListener, localExtras, serverExtras);
            }
        }
    }

    public synchronized void show() {
        if (this.interstitialAdLoadingState == InterstitialAdLoadingState.LOADED) {
            // Going to INIT before showInterstitial means a second show sees INIT and does
            // nothing, so the same ad is not shown twice.
            this.interstitialAdLoadingState = InterstitialAdLoadingState.INIT;
            postUpdate();
            this.customEventInterstitial.showInterstitial();
        }
    };

    public void destroy() {
        invalidate();
    }

    private void invalidate() {
        if (this.customEventInterstitial != null) {
            this.customEventInterstitial.onInvalidate();
            this.customEventInterstitial = null;
        }
    }

    public void postUpdate() {
        if (this.delegate != null) {
            this.delegate.onInterstitialAdNetworkControllerUpdate(this);
        }
    }

}
