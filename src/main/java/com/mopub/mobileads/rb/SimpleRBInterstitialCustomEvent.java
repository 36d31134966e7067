/*
 * Requests a 320 by 250 ad from the MBS SDK for a MoPub interstitial and shows it inside a
 * fragment over the current screen. loadInterstitial needs a FragmentActivity context, starts the
 * ad request, and registers lifecycle callbacks that keep the activity field pointing at the last
 * resumed FragmentActivity. The SDK listener turns a received ad into loaded and a failure into
 * NO_FILL. showInterstitial places the ad view in that activity's content view, reports shown and
 * removes the callbacks. onInvalidate destroys the ad view and also removes the callbacks when
 * show never ran.
 */
package com.mopub.mobileads.rb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.mopub.mobileads.BaseCustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBRBInterstitialCustomEvent;
import com.rfm.sdk.MBSAdRequest;
import com.rfm.sdk.MBSAdView;
import com.rfm.sdk.MBSAdViewListener;
import com.cydero.ads.Utils;
import com.cydero.ads.interstitial.MedRectInterstitialAdFragment;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.cydero.robotilities.BaseActivityLifecycleCallbacks;
import com.renvifen.core.ads.config.AdConfig;

import java.util.Map;

public class SimpleRBInterstitialCustomEvent extends BaseCustomEventInterstitial {
    private static final String TAG = SimpleRBInterstitialCustomEvent.class.getCanonicalName();

    /**
     * Created in loadInterstitial and passed unchanged to the fragment in showInterstitial, so the
     * ad that loaded is the ad that is displayed.
     */
    MBSAdView adView;
    /**
     * Starts as the load context and is replaced each time a FragmentActivity resumes;
     * showInterstitial displays the ad in whichever activity this field holds at that moment.
     */
    FragmentActivity activity;
    /**
     * Non-null from a successful load until showInterstitial or onInvalidate unregisters it and
     * clears it.
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener listener, Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        // Runs first because every callback below reports through the inherited
        // customEventInterstitialListener field, not through the listener parameter.
        super.loadInterstitial(context, listener, localExtras, serverExtras);

        // The fragment used in showInterstitial needs a FragmentActivity, so any other context
        // fails at once with ADAPTER_CONFIGURATION_ERROR; no view is built and no callbacks are
        // registered.
        if (!(context instanceof FragmentActivity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            activity = (FragmentActivity) context;

            adView = new MBSAdView(context, new MBSAdViewListener() {
                @Override
                public void onAdRequested(MBSAdView mbsAdView, String s, boolean b) {

                }

                @Override
                public void onAdReceived(MBSAdView mbsAdView) {
                    customEventInterstitialListener.onInterstitialLoaded();
                }

                @Override
                public void onAdFailed(MBSAdView mbsAdView) {
                    MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBRBInterstitialCustomEvent.class, "no fill");
                    customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
                }

                @Override
                public void onAdStateChangeEvent(MBSAdView mbsAdView, MBSAdViewEvent mbsAdViewEvent) {

                }
            });
            MBSAdRequest request = new MBSAdRequest();
            request.setAdDimensionParams(320f, 250f);

            Location location = Utils.getLocation(context);
            if (location != null)
                request.setLocation(location);
            // Uses the config's getId(), whereas the banner adapter uses getBannerId().
            request.setMBSParams("http://mrp.rubiconproject.com/", "RFM_PUBLISHER_ID", AdConfig.get(RMedRect.class).getId());
            adView.requestMBSAd(request);
            MoPubInterstitialAdLogger.logInternalLoadLogEvent(WBRBInterstitialCustomEvent.class);
            // Follow the resumed activity so the ad is shown on the current screen
            activityLifecycleCallbacks = new BaseActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity instanceof FragmentActivity)
                        SimpleRBInterstitialCustomEvent.this.activity = (FragmentActivity) activity;
                }
            };
            // Registered on the load context's Application, which is the same Application object
            // later reached through other activities' getApplication() when unregistering.
            activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    @Override
    protected void showInterstitial() {
        // The delegate turns the fragment's dismissal into onInterstitialDismissed; shown is
        // reported directly after showAd.
        MedRectInterstitialAdFragment.Delegate delegate = new MedRectInterstitialAdFragment.Delegate() {
            @Override
            public void onDismissAd() {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        };
        MedRectInterstitialAdFragment.showAd(activity, android.R.id.content, adView, delegate);
        customEventInterstitialListener.onInterstitialShown();
        // Once the ad is placed the activity no longer needs tracking, so the callbacks are
        // removed and the field is nulled, which also keeps onInvalidate from removing them a
        // second time.
        activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        activityLifecycleCallbacks = null;
    }

    @Override
    protected void onInvalidate() {
        if (adView != null)
            adView.mbsAdViewDestroy();
        // Both checks matter: activity is needed to reach getApplication(), and the callbacks are
        // already gone after a show or were never registered after a failed load.
        if (activity != null && activityLifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            activityLifecycleCallbacks = null;
        }
        activity = null;
    }
}
