/*
 * Loads a 320x50 Amazon banner for MoPub and turns Amazon listener callbacks into MoPub banner
 * callbacks. loadBanner needs an Activity context. It registers an app key, taken from the server
 * extras or else from the configured Amazon key, creates the AdLayout and starts a load with
 * default targeting options. The AdLayout is kept in a field so that onInvalidate can destroy it.
 * On success the same layout is handed to MoPub as the banner view.
 */
package com.mopub.mobileads.amazon;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBABannerCustomEvent;
import com.cydero.ads.banner.mopub.MoPubBannerAdLogger;
import com.renvifen.core.ads.config.AdConfig;

import java.util.Map;

public class SimpleAmazonBannerCustomEvent extends CustomEventBanner {
    private static final String    TAG            = SimpleAmazonBannerCustomEvent.class
                                                          .getCanonicalName();
    private static final String    AD_UNIT_ID_KEY = "adUnitID";
    /**
     * Set by each loadBanner call and read by onInvalidate; it stays null if loading stopped at
     * the context check.
     */
    AdLayout adLayout;

    private String getAppKey() {
        return AdConfig.get(Amazon.class).getAppKey();
    }

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // AdLayout is built from an Activity, so any other Context fails at once as a
        // configuration error, and no layout or listener is created.
        if (!(context instanceof Activity)) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);

            return;
        }

        Activity activity = (Activity) context;

        String key;

        // A server-supplied adUnitID wins over the configured key, even when its mapped value is
        // null.
        if (serverExtras.containsKey(AD_UNIT_ID_KEY)) {
            key = serverExtras.get(AD_UNIT_ID_KEY);
        } else {
            key = getAppKey();
        }

        // The key is set globally on AdRegistration before the layout is created, so the most
        // recent load's key applies to later requests.
        AdRegistration.setAppKey(key);
        adLayout = new AdLayout(activity, AdSize.SIZE_320x50);

        AdListener adListener = new AdListener() {

            @Override
            public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
                customEventBannerListener.onBannerLoaded(adLayout);
            }

            @Override
            public void onAdExpanded(AdLayout adLayout) {
                customEventBannerListener.onBannerExpanded();
            }

            @Override
            public void onAdCollapsed(AdLayout adLayout) {
                customEventBannerListener.onBannerCollapsed();
            }

            @Override
            public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
                // Amazon error codes are mapped to a MoPub code plus a short label; for example
                // NO_FILL gives NETWORK_NO_FILL and the label "no fill".
                AdError.ErrorCode errorCode = adError.getCode();
                String message = adError.getMessage();
                String errorCodeString = "";

                MoPubErrorCode mopubErrorCode = MoPubErrorCode.UNSPECIFIED;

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

                // Any other code leaves UNSPECIFIED and an empty label, so the logged message
                // becomes ": " followed by Amazon's message.
                default:
                    break;
                }

                // MoPub is told of the failure before the message is logged against
                // WBABannerCustomEvent.
                customEventBannerListener.onBannerFailed(mopubErrorCode);

                String failureMessage = errorCodeString + ": " + message;
                
                MoPubBannerAdLogger.logNetworkLogAdLogEvent(WBABannerCustomEvent.class,
                            failureMessage);
            }
        };

        adLayout.setListener(adListener);

        AdTargetingOptions adOptions = new AdTargetingOptions();

        // The listener is attached before the load starts, so no callback from this request can be
        // missed.
        adLayout.loadAd(adOptions);
    }
    
    @Override
    protected void onInvalidate() {
        // Null when loadBanner returned early or never ran.
        if (adLayout != null) {
            adLayout.destroy();
        }
    }
}
