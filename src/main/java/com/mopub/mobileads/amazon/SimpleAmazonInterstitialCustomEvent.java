/*
 * Loads an Amazon 300x250 ad and shows it as a MoPub interstitial inside a
 * MedRectInterstitialAdFragment. loadInterstitial stores the listener, needs a FragmentActivity,
 * registers the app key, starts the load and registers activity lifecycle callbacks. Those
 * callbacks keep the activity field pointing at the most recently resumed FragmentActivity, so
 * that showInterstitial places the fragment in the screen now in front. showInterstitial and
 * onInvalidate both unregister the callbacks and clear the field, and onInvalidate also destroys
 * the layout and drops the activity. The fields are shared state that load fills and show and
 * invalidate read.
 */
package com.mopub.mobileads.amazon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBAInterstitialCustomEvent;
import com.cydero.ads.interstitial.MedRectInterstitialAdFragment;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.cydero.robotilities.BaseActivityLifecycleCallbacks;
import com.renvifen.core.ads.config.AdConfig;

import java.util.Map;

public class SimpleAmazonInterstitialCustomEvent extends CustomEventInterstitial {
    private static final String                            TAG            = SimpleAmazonInterstitialCustomEvent.class
                                                                                  .getCanonicalName();
    private static final String                            AD_UNIT_ID_KEY = "adUnitID";
    /**
     * Created in loadInterstitial, shown by showInterstitial and destroyed in onInvalidate.
     */
    AdLayout                                               adLayout;
    /**
     * First the load context; afterwards replaced by each FragmentActivity that resumes while the
     * callbacks are registered.
     */
    FragmentActivity                                       activity;
    /**
     * Non-null only between registration in loadInterstitial and its removal in showInterstitial
     * or onInvalidate.
     */
    Application.ActivityLifecycleCallbacks                 activityLifecycleCallbacks;
    CustomEventInterstitialListener customEventInterstitialListener;

    private String getAppKey() {
        return AdConfig.get(Amazon.class).getAppKey();
    }

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras,
            Map<String, String> serverExtras) {
        // Stored before the context check so that later callbacks and showInterstitial report to
        // the listener of the latest load.
        this.customEventInterstitialListener = customEventInterstitialListener;

        // The fragment-based display needs a FragmentActivity; any other context fails with a
        // configuration error and leaves activity and adLayout unset.
        if (!(context instanceof FragmentActivity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);

            return;
        }

        activity = (FragmentActivity) context;

        String key;

        // A server-supplied adUnitID takes priority over the configured Amazon key.
        if (serverExtras.containsKey(AD_UNIT_ID_KEY)) {
            key = serverExtras.get(AD_UNIT_ID_KEY);
        } else {
            key = getAppKey();
        }

        AdRegistration.setAppKey(key);
        adLayout = new AdLayout(activity, AdSize.SIZE_300x250);

        AdListener adListener = new AdListener() {

            @Override
            public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
                customEventInterstitialListener.onInterstitialLoaded();
            }

            @Override
            public void onAdExpanded(AdLayout adLayout) {
                // An expanded Amazon ad is reported to MoPub as a click; collapse has no MoPub
                // counterpart here.
                customEventInterstitialListener.onInterstitialClicked();
            }

            @Override
            public void onAdCollapsed(AdLayout adLayout) {
                // intentionally do nothing
            }

            @Override
            public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
                AdError.ErrorCode errorCode = adError.getCode();
                String message = adError.getMessage();
                String errorCodeString = "";

                MoPubErrorCode mopubErrorCode = MoPubErrorCode.UNSPECIFIED;

                // For example NETWORK_ERROR becomes NETWORK_TIMEOUT with the label "network
                // error"; unlisted codes keep UNSPECIFIED and an empty label.
                switch (errorCode) {
                case NETWORK_ERROR:
                    errorCodeString = "network error";
                    mopubErrorCode = MoPubErrorCode.NETWORK_TIMEOUT;

                    break;

                case NO_FILL:
                    errorCodeString = "no fill";
                    mopubErrorCode = MoPubErrorCode.NETWORK_NO_FILL;

                    break;

                case INTERNAL_ERROR:
                    errorCodeString = "internal error";
                    mopubErrorCode = MoPubErrorCode.NETWORK_INVALID_STATE;

                    break;

                case REQUEST_ERROR:
                    errorCodeString = "network error";
                    mopubErrorCode = MoPubErrorCode.NETWORK_INVALID_STATE;

                    break;

                default:
                    break;
                }

                // Unlike the banner, the message is logged before MoPub is told of the failure.
                String failureMessage = errorCodeString + ": " + message;
                MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBAInterstitialCustomEvent.class, failureMessage);
                customEventInterstitialListener.onInterstitialFailed(mopubErrorCode);
            }
        };

        adLayout.setListener(adListener);
        AdTargetingOptions adOptions = new AdTargetingOptions();
        // Unlike the banner event, this request enables geolocation targeting.
        adOptions.enableGeoLocation(true);
        adLayout.loadAd(adOptions);
        MoPubInterstitialAdLogger.logInternalLoadLogEvent(WBAInterstitialCustomEvent.class);

        // The user may move to another screen between load and show, so the field tracks whichever
        // FragmentActivity resumed last; resumed activities of other types are ignored.
        activityLifecycleCallbacks = new BaseActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof FragmentActivity) {
                    SimpleAmazonInterstitialCustomEvent.this.activity = (FragmentActivity) activity;
                }
            }
        };
        // Registered on the Application because callbacks are per application, not per activity.
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    protected void showInterstitial() {
        // Dismissal comes from the fragment, not from Amazon, so the delegate forwards it to
        // MoPub.
        MedRectInterstitialAdFragment.Delegate delegate = new MedRectInterstitialAdFragment.Delegate() {
            @Override
            public void onDismissAd() {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        };
        // Places the loaded layout into the content view of the current activity, which is why
        // activity must be fresh here.
        MedRectInterstitialAdFragment.showAd(activity, android.R.id.content, adLayout, delegate);
        customEventInterstitialListener.onInterstitialShown();
        // Once shown, there is no need to follow later resumes, so the callbacks are removed and
        // the field is cleared to avoid a second removal in onInvalidate.
        activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        activityLifecycleCallbacks = null;
    }

    @Override
    protected void onInvalidate() {
        if (adLayout != null) {
            adLayout.destroy();
        }

        // Both checks are needed: activity may never have been set, and the callbacks may already
        // have been removed by showInterstitial.
        if (activity != null && activityLifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            activityLifecycleCallbacks = null;
        }

        // Drops the reference last, after it has been used to reach the Application.
        activity = null;
    }
}
