/*
 * Loads and shows an AppsSavvy interstitial for MoPub. loadInterstitial creates an AdManager,
 * passes it Facebook id and optional location data, sets a listener and starts a load for the
 * server adUnitID or, failing that, the configured AppsSavvy JSON. The AdController delivered on
 * load is kept so that showInterstitial can attach display callbacks and show the ad. If no
 * controller has arrived by show time, the show is reported as a failure. onInvalidate only drops
 * the references.
 */
package com.mopub.mobileads.as;

import android.content.Context;
import android.location.Location;

import com.appssavvy.adtivity.AdController;
import com.appssavvy.adtivity.AdManager;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBASInterstitialCustomEvent;
import com.cydero.ads.Utils;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.datasource.AdDataSource;

import java.util.HashMap;
import java.util.Map;

public class SimpleASInterstitial extends CustomEventInterstitial {
    public static final String APID_KEY = "adUnitID";
    private static final String TAG = SimpleASInterstitial.class.getCanonicalName();

    AdManager manager;
    AdController controller;
    /**
     * Kept so the manager and controller callbacks report to the listener of the latest load.
     */
    CustomEventInterstitialListener mListener;

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras,
            Map<String, String> serverExtras) {
        manager = new AdManager(context);
        mListener = customEventInterstitialListener;
        HashMap<String, Object> networkInfo = new HashMap<String, Object>();
        // The Facebook id is always put, even when the data source returns null.
        networkInfo.put("AdtivityDataKeyFBID", AdDataSource.getSharedInstance().getFacebookId());
        Location location = Utils.getLocation(context);
        // Latitude and longitude are added only when a location is available; otherwise the keys
        // are absent.
        if (location != null) {
            networkInfo.put("AdtivityDataKeyLat", location.getLatitude());
            networkInfo.put("AdtivityDataKeyLon", location.getLongitude());
        }

        manager.setInfo(networkInfo);
        manager.setAdManagerListener(new AdManager.AdManagerListener() {
            @Override
            public void onAdLoaded(String s, AdController contoller) {
                // The controller arrives only through this callback, and showInterstitial depends
                // on it.
                controller = contoller;
                mListener.onInterstitialLoaded();
            }

            @Override
            public void onAdLoadFailed(String s, String s2) {
                // Both strings are joined for the log; for example "a" and "b" become "a, b".
                // Every AppsSavvy load failure is reported as NETWORK_INVALID_STATE.
                String failureMessage = s + ", " + s2;
                MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBASInterstitialCustomEvent.class, failureMessage);
                mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            }
        });
        // Falls back to the configured JSON only when the server value is absent or null; an empty
        // string is still used.
        String apid = serverExtras.get(APID_KEY);
        if (apid == null) {
            AppsSavvy config = AdConfig.get(AppsSavvy.class);
            apid = config.getJson();
        }
        manager.loadAd(apid);
        MoPubInterstitialAdLogger.logInternalLoadLogEvent(WBASInterstitialCustomEvent.class);
    }

    @Override
    protected void showInterstitial() {
        // Show was called before a successful load, so it is reported as a failure rather than
        // shown.
        if (controller == null) {
            mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
        } else {
            // Only closing and click-through are forwarded to MoPub; showing and video events are
            // ignored.
            controller.setAdControllerListener(new AdController.AdControllerListener() {
                @Override
                public void onAdShowing(AdController adController) {

                }

                @Override
                public void onAdClosing(AdController adController) {
                    mListener.onInterstitialDismissed();
                }

                @Override
                public void onVideoWillStart(AdController adController) {

                }

                @Override
                public void onVideoWillEnd(AdController adController) {

                }

                @Override
                public void onAdClickedThrough(AdController adController) {
                    mListener.onInterstitialClicked();
                }
            });
            controller.displayAd();
            // Shown is reported right after displayAd, not from onAdShowing.
            mListener.onInterstitialShown();
        }
    }

    @Override
    protected void onInvalidate() {
        // References are only dropped; the manager and controller are not told to stop.
        controller = null;
        manager = null;
    }
}
