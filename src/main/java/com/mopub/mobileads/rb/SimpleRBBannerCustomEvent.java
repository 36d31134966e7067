/*
 * Fills a MoPub banner slot with a 320 by 50 ad from the MBS SDK. loadBanner reads the banner ID
 * from the RMedRect config and fails with ADAPTER_CONFIGURATION_ERROR when that ID is null.
 * Otherwise it creates the ad view and requests an ad, and the SDK listener then reports the view
 * itself as loaded or reports NO_FILL. onInvalidate destroys the view if one was created.
 */
package com.mopub.mobileads.rb;

import android.content.Context;
import android.location.Location;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBRBBannerCustomEvent;
import com.rfm.sdk.MBSAdRequest;
import com.rfm.sdk.MBSAdView;
import com.rfm.sdk.MBSAdViewListener;
import com.cydero.ads.Utils;
import com.cydero.ads.banner.mopub.MoPubBannerAdLogger;
import com.renvifen.core.ads.config.AdConfig;

import java.util.Map;

public class SimpleRBBannerCustomEvent extends CustomEventBanner {
    /**
     * Kept in a field so the anonymous SDK listener can report the result after loadBanner has
     * returned.
     */
    CustomEventBannerListener mListener;
    /**
     * Stays null when the banner ID is missing, which is why onInvalidate checks it before
     * destroying.
     */
    MBSAdView adView;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.mListener = customEventBannerListener;
        RMedRect rMedRect = AdConfig.get(RMedRect.class);
        if (rMedRect.getBannerId() == null) {
            mListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            adView = new MBSAdView(context, new MBSAdViewListener() {
                @Override
                public void onAdRequested(MBSAdView mbsAdView, String s, boolean b) {

                }

                @Override
                public void onAdReceived(MBSAdView mbsAdView) {
                    // The SDK's own view is handed to MoPub as the banner to display.
                    mListener.onBannerLoaded(mbsAdView);
                }

                @Override
                public void onAdFailed(MBSAdView mbsAdView) {
                    // Logged under WBRBBannerCustomEvent's class rather than this one.
                    MoPubBannerAdLogger.logNetworkLogAdLogEvent(WBRBBannerCustomEvent.class, "no fill");
                    mListener.onBannerFailed(MoPubErrorCode.NO_FILL);
                }

                @Override
                public void onAdStateChangeEvent(MBSAdView mbsAdView, MBSAdViewEvent mbsAdViewEvent) {

                }
            });

            MBSAdRequest request = new MBSAdRequest();
            request.setAdDimensionParams(320f, 50f);

            // Location is optional; when it is null the request is sent with no location set.
            Location location = Utils.getLocation(context);
            if (location != null)
                request.setLocation(location);
            request.setMBSParams("http://mrp.rubiconproject.com/", "RFM_PUBLISHER_ID", rMedRect.getBannerId());
            adView.requestMBSAd(request);
        }
    }

    @Override
    protected void onInvalidate() {
        if (adView != null)
            adView.mbsAdViewDestroy();
    }
}
