/*
 * Loads and shows a Millennial Media interstitial for the MoPub custom-event framework.
 * loadInterstitial picks the ad unit ID from server extras or a config fallback and initializes
 * the SDK once, guarded by a static flag. It then builds and fetches an MMInterstitial whose
 * RequestListener forwards load, show, dismiss and failure events to the stored MoPub listener.
 * showInterstitial displays only when the SDK reports an ad available, and onInvalidate detaches
 * the listener so later SDK callbacks stop reaching MoPub.
 */
package com.mopub.mobileads.millennial;

import android.content.Context;
import android.location.Location;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.Log;
import com.mopub.mobileads.MPMillennialInterstitialCustomEvent;
import com.mopub.mobileads.MillennialInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.renvifen.core.ads.config.AdConfig;

import java.util.Map;

public class SimpleMillennialInterstitialCustomEvent extends CustomEventInterstitial {
    /**
     * This server-extras key holds the ad unit ID; when the key is absent, loadInterstitial uses
     * the configured interstitial apid instead.
     */
    public static final String APID_KEY = "adUnitID";
    private static final String TAG = SimpleMillennialInterstitialCustomEvent.class.getCanonicalName();
    private MMInterstitial mMillennialInterstitial;
    private CustomEventInterstitialListener mInterstitialListener;

    /**
     * The flag is static, so SDK setup runs at most once across all instances of this class.
     */
    private static boolean mmsdkInitialized = false;

    private void initializeMMSDKIfNotInitialized(Context context) {
        if (!mmsdkInitialized) {
            // The flag is set before the SDK calls, so if initialize throws, later loads skip
            // initialization rather than retrying it.
            mmsdkInitialized = true;
            MMSDK.initialize(context);
            MMSDK.setBroadcastEvents(false);
        }
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // The listener is stored first so that the catch block and every SDK callback below can
        // report through it.
        mInterstitialListener = customEventInterstitialListener;
        String apidString;

        // For example, server extras of {adUnitID=X} use X, while an empty map falls through to
        // the config value. A key that is present with a null value still counts as valid, because
        // only containsKey is checked.
        if (extrasAreValid(serverExtras)) {
            apidString = serverExtras.get(APID_KEY);
        } else {
            apidString = AdConfig.get(Millennial.class).getInterstitialApid();
        }

        try {
            // Initialization sits inside the try, so a failure there is reported to MoPub as
            // NETWORK_INVALID_STATE like any other setup error.
            initializeMMSDKIfNotInitialized(context);

            // A value under "location" that is not a Location makes the cast throw, and the catch
            // turns that into a load failure.
            Location location = (Location) localExtras.get("location");

            if (location != null) {
                // This is a static call on MMRequest, not a call on the request object built
                // below.
                MMRequest.setUserLocation(location);
            }

            // Each load creates a fresh MMInterstitial that replaces the previous one, and the
            // listener is attached before fetch is called.
            mMillennialInterstitial = new MMInterstitial(context);
            mMillennialInterstitial.setMMRequest(new MMRequest());
            mMillennialInterstitial.setApid(apidString);
            mMillennialInterstitial.setListener(new RequestListener() {
                @Override
                public void MMAdOverlayLaunched(MMAd mmAd) {
                    Log.d("MoPub", "Showing Millennial interstitial ad.");
                    // Shown is reported when the SDK launches its overlay, not when display() is
                    // called.
                    mInterstitialListener.onInterstitialShown();
                }

                @Override
                public void MMAdRequestIsCaching(MMAd mmAd) {
                }

                @Override
                public void MMAdOverlayClosed(MMAd mmAd) {
                    Log.d("MoPub", "Millennial interstitial ad dismissed.");
                    mInterstitialListener.onInterstitialDismissed();
                }

                @Override
                public void onSingleTap(MMAd mmAd) {
                }

                @Override
                public void requestCompleted(MMAd mmAd) {
                    Log.d("MoPub", "Millennial interstitial ad loaded.");
                    // A successful fetch arrives here asynchronously, after loadInterstitial has
                    // already returned.
                    mInterstitialListener.onInterstitialLoaded();
                }

                @Override
                public void requestFailed(MMAd mmAd, MMException e) {
                    // code 17: an ad is already loaded, so treat it as a successful load
                    if (e.getCode() == 17) {
                        Log.d("MoPub", "Millennial interstitial ad was already loaded...");
                        mInterstitialListener.onInterstitialLoaded();
                    } else {
                        Log.d("MoPub", "Millennial interstitial ad failed.");

                        // UNSPECIFIED stays the result for any code the switch does not list; for
                        // example, code 5 reaches the default and remains UNSPECIFIED.
                        MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;

                        // map Millennial error codes to MoPub error codes
                        switch(e.getCode()) {
                            case 1:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 2:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 3:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 10:
                                errorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                                break;
                            case 11:
                                errorCode = MoPubErrorCode.UNSPECIFIED;
                                break;
                            case 12:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 13:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 14:
                                errorCode = MoPubErrorCode.NETWORK_NO_FILL;
                                break;
                            case 15:
                                errorCode = MoPubErrorCode.UNSPECIFIED;
                                break;
                            case 16:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 17:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 20:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 21:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 22:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 23:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 24:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 25:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 26:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 100:
                                errorCode = MoPubErrorCode.UNSPECIFIED;
                                break;
                            default:
                                break;
                        }
                        // The failure goes to MoPub first; the SDK's message is then logged
                        // against the MillennialInterstitial class.
                        mInterstitialListener.onInterstitialFailed(errorCode);
                        MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(MillennialInterstitial.class, e.getMessage());
                    }
                }
            });
            mMillennialInterstitial.fetch();
            // This is logged only when fetch returns without throwing; the outcome of the fetch
            // comes later through the listener.
            MoPubInterstitialAdLogger.logInternalLoadLogEvent(MPMillennialInterstitialCustomEvent.class);
        } catch (Exception e) {
            MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(MPMillennialInterstitialCustomEvent.class, e.getMessage());
            Log.e(TAG, "Error in Millennial interstitial", e);
            MoPubInterstitialAdLogger.logNetworkLogAdLogEvent(MillennialInterstitial.class, e.getMessage());
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    protected void showInterstitial() {
        // The availability check guards display. If the ad isn't ready, the call only logs, and
        // MoPub gets neither a shown nor a failed callback.
        if (mMillennialInterstitial.isAdAvailable()) {
            mMillennialInterstitial.display();
        } else {
            Log.d("MoPub", "Tried to show a Millennial interstitial ad before it finished loading. Please try again.");
        }
    }

    @Override
    protected void onInvalidate() {
        // The null check covers invalidation before any load has built an interstitial. Clearing
        // the listener stops SDK callbacks from reaching the stored MoPub listener.
        if (mMillennialInterstitial != null) {
            mMillennialInterstitial.setListener(null);
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey(APID_KEY);
    }
    
}
