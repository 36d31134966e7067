/*
 * Loads and shows a full-screen Rhythm SDK ad on behalf of a MoPub interstitial request.
 * loadInterstitial rejects devices below API level 10, chooses an app ID from the Rhythm config by
 * device type, builds the display view and requests an ad. The SDK event listener then turns
 * ready, no-ad and click events into MoPub listener calls. showInterstitial later displays the
 * stored view as a takeover and reports shown and dismissed together, or passes failure to
 * MoPubClient. Because both the listener and the view live in fields, loadInterstitial must run
 * before showInterstitial, and onInvalidate drops the view.
 */
package com.mopub.mobileads.rhythm;

import android.content.Context;
import android.os.Build;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.Log;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBRInterstitialCustomEvent;
import com.rhythmnewmedia.sdk.AdParameters;
import com.rhythmnewmedia.sdk.NoAdReason;
import com.rhythmnewmedia.sdk.display.AdControlListener;
import com.rhythmnewmedia.sdk.display.AdEventListener;
import com.rhythmnewmedia.sdk.display.AdStatus;
import com.rhythmnewmedia.sdk.display.AdUnit;
import com.rhythmnewmedia.sdk.display.DisplayAdPlacement;
import com.rhythmnewmedia.sdk.display.RhythmDisplayAdView;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.datasource.AdDataSource;

import java.util.Map;

public class SimpleRhythmInterstitialCustomEvent extends CustomEventInterstitial {
    /**
     * Tag for the error logs in loadInterstitial and showInterstitial; the debug lines inside the
     * listeners use their own literal tag.
     */
    private static final String TAG = SimpleRhythmInterstitialCustomEvent.class.getCanonicalName();

    /**
     * Stored only after the API check passes, so the early failure there reports through the
     * parameter; all later callbacks and showInterstitial read this field.
     */
    CustomEventInterstitialListener customEventInterstitialListener;
    /**
     * Holds the probe view during tablet detection, then the view that is actually requested and
     * shown; onInvalidate sets it back to null.
     */
    private RhythmDisplayAdView rhythmDisplayAdView;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Devices below API level 10 (GINGERBREAD_MR1) are failed with NETWORK_NO_FILL before any
        // SDK object is created. For example, on API 9 the version is logged and the method
        // returns here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            Log.e(TAG,
                    String.format("Rhythm SDK does not support this version of Android.  API version: %d",
                                    Build.VERSION.SDK_INT));
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        this.customEventInterstitialListener = customEventInterstitialListener;
        // Any exception from view creation, the config lookup or the ad request lands in the catch
        // below and becomes NETWORK_INVALID_STATE.
        try {
            String appId;
            // Temporary view used only to detect whether the device is a tablet
            rhythmDisplayAdView = new RhythmDisplayAdView(context, AdUnit.interstitial, DisplayAdPlacement.screenchange);
            // The same isTablet result picks both the app ID and the ad unit, so a tablet gets the
            // tablet ID with fullPageGlossy and a phone gets the plain ID with interstitial.
            boolean isTablet = rhythmDisplayAdView.isTablet(context);
            Rhythm rhythm = AdConfig.get(Rhythm.class);
            // isKindle() overrides the tablet check for the app ID only; the ad unit chosen below
            // still follows isTablet.
            if (AdDataSource.getSharedInstance().isKindle())
                appId = rhythm.getKindleAppId();
            else
                appId = isTablet ? rhythm.getTabletAppId() : rhythm.getAppId();

            // The app ID is passed through a static call rather than to the view, and it is set
            // before the real view is constructed.
            AdParameters.setAppId(appId);
            // Replaces the probe view, which is not kept; the listeners and the ad request below
            // apply only to this second view.
            if (isTablet)
                rhythmDisplayAdView = new RhythmDisplayAdView(context, AdUnit.fullPageGlossy, DisplayAdPlacement.screenchange);
            else
                rhythmDisplayAdView = new RhythmDisplayAdView(context, AdUnit.interstitial, DisplayAdPlacement.screenchange);

            rhythmDisplayAdView.enableVideoCache(true);
            // Mostly logging hooks; only onAdReady, onNoAdReceived and onAdClick reach the MoPub
            // listener.
            AdEventListener<RhythmDisplayAdView> adViewAdEventListener = new AdEventListener<RhythmDisplayAdView>() {
                @Override
                public void onWillRequestAd(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in onWillRequestAd(RhythmDisplayAdView).");
                }

                @Override
                public void onAdReceived(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in onAdReceived(RhythmDisplayAdView).");
                }

                // Loaded is reported on onAdReady, not on onAdReceived, so MoPub hears of the load
                // only once the SDK reports the ad ready.
                @Override
                public void onAdReady(RhythmDisplayAdView adView, AdStatus adStatus) {
                    Log.d("RhythmSDK", "in onAdReady(RhythmDisplayAdView).");
                    customEventInterstitialListener.onInterstitialLoaded();
                }

                @Override
                public void onNoAdReceived(RhythmDisplayAdView adView, NoAdReason noAdReason) {
                    Log.d("RhythmSDK", "in onNoAdReceived(RhythmDisplayAdView).");
                    // These starting values cover any reason the switch does not list: such a
                    // reason keeps UNSPECIFIED and this initial text.
                    String noAdReasonText = "";
                    MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;

                    // Maps the SDK reason to a MoPub code plus a short text for the ad log. noAd
                    // becomes NETWORK_NO_FILL; ERROR_HOST_LOOKUP and ERROR_TIMEOUT become
                    // NETWORK_TIMEOUT; the file, IO and unknown errors become UNSPECIFIED; every
                    // other listed case becomes NETWORK_INVALID_STATE. For example,
                    // ERROR_HOST_LOOKUP logs "could not look up host" and fails with
                    // NETWORK_TIMEOUT.
                    switch (noAdReason) {
                        case noAd:
                            noAdReasonText = "no fill";
                            errorCode = MoPubErrorCode.NETWORK_NO_FILL;
                            break;
                        case error:
                            noAdReasonText = "error";
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            break;
                        case ERROR_AD_DIMENSIONS_NOT_SET:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "ad dimensions not set";
                            break;
                        case ERROR_AUTHENTICATION:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "authentication error";
                            break;
                        case ERROR_BAD_URL:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "bad URL";
                            break;
                        case ERROR_CONNECT:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "could not connect";
                            break;
                        case ERROR_FAILED_SSL_HANDSHAKE:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "failed SSL handshake";
                            break;
                        case ERROR_FILE:
                            errorCode = MoPubErrorCode.UNSPECIFIED;
                            noAdReasonText = "broke due to something about a file";
                            break;
                        case ERROR_FILE_NOT_FOUND:
                            errorCode = MoPubErrorCode.UNSPECIFIED;
                            noAdReasonText = "file not found";
                            break;
                        case ERROR_HOST_LOOKUP:
                            errorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                            noAdReasonText = "could not look up host";
                            break;
                        case ERROR_INVALID_APPID:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "invalid app ID";
                            break;
                        case ERROR_IO:
                            errorCode = MoPubErrorCode.UNSPECIFIED;
                            noAdReasonText = "IO error";
                            break;
                        case ERROR_PROXY_AUTHENTICATION:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "proxy authentication failed";
                            break;
                        case ERROR_REDIRECT_LOOP:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "in a redirect loop";
                            break;
                        case ERROR_TIMEOUT:
                            errorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                            noAdReasonText = "timeout";
                            break;
                        case ERROR_TOO_MANY_REQUESTS:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "too many requests";
                            break;
                        case ERROR_UNKNOWN:
                            errorCode = MoPubErrorCode.UNSPECIFIED;
                            noAdReasonText = "unknown";
                            break;
                        case ERROR_UNSUPPORTED_AUTH_SCHEME:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText = "unsupported auth scheme";
                            break;
                        case ERROR_UNSUPPORTED_SCHEME:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            noAdReasonText="unsupported scheme";
                            break;
                    }
                    // Logged under WBRInterstitialCustomEvent's class, as are the load and
                    // exception events in this file.
                    MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBRInterstitialCustomEvent.class, noAdReasonText);
                    customEventInterstitialListener.onInterstitialFailed(errorCode);
                }

                // Clicks are forwarded to MoPub; the redirect URL is not used here.
                @Override
                public void onAdClick(RhythmDisplayAdView adView, String redirectUrl) {
                    Log.d("RhythmSDK", "in onAdClick(RhythmDisplayAdView).");
                    customEventInterstitialListener.onInterstitialClicked();
                }

                @Override
                public void adWillExpand(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in adWillExpand(RhythmDisplayAdView).");
                }

                @Override
                public void adDidExpand(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in adDidExpand(RhythmDisplayAdView).");
                }

                @Override
                public void adWillCollapse(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in adWillCollapse(RhythmDisplayAdView).");
                }

                @Override
                public void adDidCollapse(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in adDidCollapse(RhythmDisplayAdView).");
                }

                @Override
                public void willPresentLandingPageView(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in willPresentLandingPageView(RhythmDisplayAdView).");
                }

                @Override
                public void didPresentLandingPageView(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in didPresentLandingPageView(RhythmDisplayAdView).");
                }

                @Override
                public void willDismissLandingPageView(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in willDismissLandingPageView(RhythmDisplayAdView).");
                }

                @Override
                public void didDismissLandingPageView(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in didDismissLandingPageView(RhythmDisplayAdView).");
                }
            };

            // Pin, unpin and dismissal requests are only logged; MoPub hears of the dismissal from
            // showInterstitial instead.
            AdControlListener adControlListener = new AdControlListener() {
                @Override
                public void onAdPinned(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in onAdPinned(RhythmDisplayAdView).");
                }

                @Override
                public void onAdUnpinned(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in onAdUnpinned(RhythmDisplayAdView).");
                }

                @Override
                public void onAdDidRequestDismissal(RhythmDisplayAdView adView) {
                    Log.d("RhythmSDK", "in onAdDidRequestDismissal(RhythmDisplayAdView).");
                }
            };

            // Both listeners are attached before requestNewAd, and they are the only route by
            // which the load result reaches MoPub.
            rhythmDisplayAdView.setAdEventListener(adViewAdEventListener);
            rhythmDisplayAdView.setAdControlListener(adControlListener);
            rhythmDisplayAdView.requestNewAd();
            // Logged as soon as the request is issued, before any result arrives.
            MoPubInterstitialAdLogger.logInternalLoadLogEvent(WBRInterstitialCustomEvent.class);
        } catch (Exception e) {
            MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBRInterstitialCustomEvent.class, e.getMessage());
            Log.e(TAG, "Error in Rhythm", e);
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    protected void showInterstitial() {
        try {
            // showAsTakeover returns whether the ad was displayed. If onInvalidate has already
            // nulled the view, this call throws NullPointerException, and the catch handles that
            // the same way as a false result.
            boolean didShow = rhythmDisplayAdView.showAsTakeover();
            if (didShow) {
                // Shown and dismissed are both reported as soon as showAsTakeover returns true; no
                // SDK callback drives the dismissal.
                customEventInterstitialListener.onInterstitialShown();
                customEventInterstitialListener.onInterstitialDismissed();
            } else {
                // A false result is not sent to the custom event listener; the failure goes
                // through MoPubClient instead.
                MoPubClient.handleInterstitialAdFailure();
            }
        } catch (Exception e) {
            MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(WBRInterstitialCustomEvent.class, e.getMessage());
            Log.e(TAG, "Error in Rhythm", e);
            MoPubClient.handleInterstitialAdFailure();
        }
    }

    @Override
    protected void onInvalidate() {
        // Only the reference is cleared; the view receives no teardown call here.
        if (rhythmDisplayAdView != null) {
            rhythmDisplayAdView = null;
        }
    }
}
