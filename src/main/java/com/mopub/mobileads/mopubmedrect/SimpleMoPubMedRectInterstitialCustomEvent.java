/*
 * Presents a MoPub medium-rectangle banner view as an interstitial. loadInterstitial requires a
 * FragmentActivity context and configures a MoPubView without loading it; loading starts only when
 * a local broadcast with the late-precache action arrives. Application-wide lifecycle callbacks
 * keep the activity field pointing at the latest resumed FragmentActivity, and showInterstitial
 * puts the view in a fragment over that activity's content. The receiver and callbacks are
 * registered in load and removed in show, while onInvalidate removes whatever is still registered
 * and destroys the view.
 */
package com.mopub.mobileads.mopubmedrect;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.mopub.mobileads.BaseCustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.Log;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.WBMPMInterstitialCustomEvent;
import com.cydero.ads.Utils;
import com.cydero.ads.interstitial.MedRectInterstitialAdFragment;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.cydero.robotilities.BaseActivityLifecycleCallbacks;
import com.renvifen.core.ads.MoPubKeywords;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.datasource.AdDataSource;

import java.util.Map;

public class SimpleMoPubMedRectInterstitialCustomEvent extends BaseCustomEventInterstitial {
    private MoPubView moPubView;
    private CustomEventInterstitialListener customEventInterstitialListener;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * These package-private fields are shared by the load, show and invalidate paths, and the
     * activity field is overwritten on every resume.
     */
    BroadcastReceiver broadcastReceiver;
    FragmentActivity activity;
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * The ad unit ID comes from config looked up by the MoPubMedRect type; this event ignores
     * server extras.
     */
    private static String getMoPubMedRectId() {
        return AdConfig.get(MoPubMedRect.class).getId();
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.customEventInterstitialListener = customEventInterstitialListener;

        // A context that is not a FragmentActivity fails at once with ADAPTER_CONFIGURATION_ERROR
        // and registers nothing, so onInvalidate later finds only null fields.
        if (!(context instanceof FragmentActivity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            activity = (FragmentActivity) context;
            moPubView = new MoPubView(activity);
            // Test mode follows the shared ad data source, not anything passed to this load.
            moPubView.setTesting(AdDataSource.getSharedInstance().isTestMode());
            Location location = Utils.getLocation(context);
            if (location != null) {
                moPubView.setLocation(location);
            }
            moPubView.setAdUnitId(getMoPubMedRectId());
            moPubView.setKeywords(new MoPubKeywords().toString());
            // The view is only configured here. No loadAd call happens until the late-precache
            // broadcast arrives.
            moPubView.setOnAdWillLoadListener(new MoPubView.OnAdWillLoadListener() {
                @Override
                public void OnAdWillLoad(MoPubView moPubView, String url) {
                    //intentionally empty
                }
            });
            moPubView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {
                @Override
                public void OnAdLoaded(MoPubView moPubView) {
                    Log.d("MoPub", "loaded MoPub med rect interstitial!");
                    SimpleMoPubMedRectInterstitialCustomEvent.this.customEventInterstitialListener.onInterstitialLoaded();
                }
            });
            moPubView.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
                @Override
                public void OnAdFailed(MoPubView moPubView) {
                    SimpleMoPubMedRectInterstitialCustomEvent.this.customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                }
            });

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.renvifen.core.ads.MoPubInterstitialAdManager$LATE_PRECACHE");
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action is checked again even though the filter below admits only this
                    // one action.
                    if (intent.getAction().equals("com.renvifen.core.ads.MoPubInterstitialAdManager$LATE_PRECACHE")) {
                        Log.d("MoPub", "in a late precache for MoPub med rect interstitial!");
                        // Each matching broadcast calls loadAd again while the receiver stays
                        // registered, that is, until show or invalidate unregisters it.
                        moPubView.loadAd();
                        MoPubInterstitialAdLogger.logInternalLoadLogEvent(WBMPMInterstitialCustomEvent.class);
                    }
                }
            };
            localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

            Log.d("MoPub", "MoPub med rect ready for late precaching.");

            // The callback tracks the resumed activity so that showInterstitial attaches to the
            // foreground activity rather than the one passed at load. Resuming an activity that is
            // not a FragmentActivity leaves the field unchanged.
            activityLifecycleCallbacks = new BaseActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity instanceof FragmentActivity) {
                        SimpleMoPubMedRectInterstitialCustomEvent.this.activity = (FragmentActivity) activity;
                    }
                }
            };
            // The callback is registered on the Application, so it sees resumes of every activity
            // in the app, not just this one.
            activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    @Override
    protected void showInterstitial() {        //listen for click, and dismiss
        // The click listener is attached only when showing, so clicks are forwarded only for the
        // displayed ad.
        moPubView.setOnAdClickedListener(new MoPubView.OnAdClickedListener() {
            @Override
            public void OnAdClicked(MoPubView moPubView) {
                customEventInterstitialListener.onInterstitialClicked();
            }
        });

        //draw the ad
        MedRectInterstitialAdFragment.Delegate delegate = new MedRectInterstitialAdFragment.Delegate() {
            @Override
            public void onDismissAd() {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        };
        // The fragment goes into the content view of the latest resumed activity, and dismissal
        // reaches MoPub only through the delegate.
        MedRectInterstitialAdFragment.showAd(activity, android.R.id.content, moPubView, delegate);
        // Shown is reported right after showAd returns, not from a view callback.
        customEventInterstitialListener.onInterstitialShown();

        //we're done with stuff so get rid of callbacks
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        // After show, nothing listens for late precaches or resumes. Nulling the callbacks field
        // makes onInvalidate skip a second unregister.
        activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        activityLifecycleCallbacks = null;
    }

    @Override
    protected void onInvalidate() {
        Log.d("MoPub", "in onInvalidate() for MoPub MedRect interstitial.");
        if (moPubView != null) {
            // Destroying the view is the only step that runs whether or not the ad was ever shown.
            moPubView.destroy();
        }
        if (localBroadcastManager != null && broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        // The callbacks are unregistered through whichever activity resumed last; its
        // getApplication returns the same Application they were registered on.
        if (activity != null && activityLifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            activityLifecycleCallbacks = null;
        }
        // The field is cleared so the last resumed activity is not held after invalidation.
        activity = null;
    }

}
