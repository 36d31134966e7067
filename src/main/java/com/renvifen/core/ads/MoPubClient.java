/*
 * Holds one shared instance, built once by setupSharedClientWithInterstitialAdActivity, which
 * wires up the banner and interstitial ad managers and exposes them through static methods. The
 * constructor does all setup only when ads are enabled; otherwise the managers stay null, and
 * adsEnabledAndBuilt lets most load, place and show calls return without doing anything.
 * Interstitial load and show go to the bypass manager when the configured override network class
 * resolves to a CustomEventInterstitial subclass, and to the core manager otherwise. The first
 * banner load attempt starts the first interstitial load through the banner delegate. The failure
 * handlers route banner and interstitial failures to failover paths.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.AbstractBannerFailoverManager;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.Log;
import com.mopub.mobileads.rb.RBSimpleBannerFailoverManager;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.datasource.AdDataSource;
import com.renvifen.core.ads.log.MoPubLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MoPubClient {

    /**
     * Tag for the debug lines written by the two failure handlers.
     */
    private static final String TAG = MoPubClient.class.getCanonicalName();
    /**
     * Null until setup runs. Most static methods below dereference it directly, so
     * setupSharedClientWithInterstitialAdActivity must be called first. Only isInitialized and
     * getInterstitialAdActivity check it for null.
     */
    private static MoPubClient sharedClient = null;
    private MoPubBannerAdManager bannerAdManager;
    private LocalBroadcastManager localBroadcastManager;

    private CoreMoPubBypassInterstitialAdManager coreMoPubBypassInterstitialAdManager;
    private CoreInterstitialAdManager coreInterstitialAdManager;
    /**
     * True only when the override class was found and checked in the constructor. It then sends
     * loads, shows and display listeners to the bypass manager.
     */
    private boolean override;
    /**
     * Used only by handleBannerAdFailure to show a replacement banner.
     */
    private AbstractBannerFailoverManager bannerFailoverManager;

    private MoPubClient(Activity activity) {
        // When ads are disabled at construction, every manager field stays null and override stays
        // false for the life of the shared client.
        if (adsEnabled()) {

            AdConfig.setContext(activity);

            localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            Log.registerLogger(new MoPubLogger());

            AdDataSource dataSource = AdDataSource.getSharedInstance();
            // MoPub SDK logging is turned on only in test or debug mode.
            Log.setLogsEnabled(dataSource.isTestMode() || dataSource.isDebugMode());

            String overrideInterstitialAdNetworkClassName = getOverrideInterstitialAdNetworkClassName();
            try {
                // The result is discarded, so this line is only a check. asSubclass throws
                // ClassCastException when the loaded class does not extend
                // CustomEventInterstitial, and either exception leaves override false.
                Class.forName(overrideInterstitialAdNetworkClassName).asSubclass(CustomEventInterstitial.class);
                coreMoPubBypassInterstitialAdManager = new CoreMoPubBypassInterstitialAdManager(activity);
                override = true;
            } catch (ClassNotFoundException | ClassCastException e) {
                override = false;
            }

            // Built even when override is true, because handleInterstitialAdFailure always uses
            // this manager and adsEnabledAndBuilt tests it for null.
            coreInterstitialAdManager = new CoreInterstitialAdManager(activity);
            final MoPubBannerAdManager.MoPubBannerAdManagerDelegate moPubBannerAdManagerDelegate =
                    new MoPubBannerAdManager.MoPubBannerAdManagerDelegate() {
                        @Override
                        public void onTriedToLoadFirstBanner() {
                            // The first interstitial load is tied to the first banner attempt, not
                            // to construction.
                            loadInterstitialAd();
                        }
                    };
                    bannerFailoverManager = new RBSimpleBannerFailoverManager();
                    bannerAdManager = new MoPubBannerAdManager(activity, moPubBannerAdManagerDelegate);
        }
    }

    @NotNull
    public static String getMoPubAdUnit() {
        final MoPub moPub = AdConfig.get(MoPub.class);
        // Returns the configured controller id, or "" when no MoPub config is registered.
        return moPub == null ? "" : moPub.getControllerId();
    }

    @NotNull
    public static String getMoPubBannerAdUnit() {
        final MoPub moPub = AdConfig.get(MoPub.class);
        // Both a missing config and a null or empty banner id come back as "".
        return moPub == null ? "" : emptyIfNull(moPub.getBannerId());
    }

    public static String getOverrideInterstitialAdNetworkClassName() {
        final MoPub moPub = AdConfig.get(MoPub.class);
        return moPub == null ? "" : emptyIfNull(moPub.getOverrideInterstitialAdNetworkClassName());
    }

    private static String emptyIfNull(final String string) {
        // TextUtils.isEmpty is true for both null and "", so a null input becomes "".
        return TextUtils.isEmpty(string) ? "" : string;
    }

    public static void setAdDisplayListener(final AdDisplayListener listener) {
        // The core manager always receives the listener. The bypass manager receives it as well
        // when override is on, so both interstitial paths report to the same listener.
        if (sharedClient.coreInterstitialAdManager != null) {
            sharedClient.coreInterstitialAdManager.setAdDisplayListener(listener);
        }

        if (sharedClient.override) {
            sharedClient.coreMoPubBypassInterstitialAdManager.setAdDisplayListener(listener);
        }
    }

    public static void setupSharedClientWithInterstitialAdActivity(Activity activity) {
        // Only the first call builds the client. Activities passed in later calls are ignored, and
        // the client keeps the first one.
        if (sharedClient == null) {
            sharedClient = new MoPubClient(activity);
        }
    }

    public static void destroySharedClient() {
    }

    //---------- <clientside banner ads> ----------

    public static void placeBanner(
            final Activity activity, final ViewGroup parent, final ViewGroup.LayoutParams layoutParams) {
        if (adsEnabledAndBuilt()) {
            sharedClient.bannerAdManager.placeBanner(activity, parent, layoutParams);
        }
    }

    public static void removeBanner(final ViewGroup parent) {
        // The null check covers a client built while ads were disabled, in which case no banner
        // manager exists.
        if (sharedClient.bannerAdManager != null) {
            sharedClient.bannerAdManager.removeBanner(parent);
        }
    }

    //----------</clientside banner ads> ----------

    //---------- <clientside banner ads> ----------

    @NotNull
    public static Activity getBannerAdActivity() {
        // Needs a client built with ads enabled, because bannerAdManager is null otherwise.
        return sharedClient.bannerAdManager.getActivity();
    }

    public static void loadBannerAd() {
        if (adsEnabledAndBuilt()) {
            sharedClient.bannerAdManager.loadBannerAd();
        }
    }

    public static void hideBannerAdView() {
        sharedClient.bannerAdManager.hideBannerAdView();
    }

    public static View getBannerAdView() {
        return sharedClient.bannerAdManager.getBannerAdView();
    }

    //----------</clientside banner ads> ----------

    //----------<interstitial ads>----------

    @Nullable
    public static Activity getInterstitialAdActivity() {
        return sharedClient == null || sharedClient.coreInterstitialAdManager == null
                ? null
                : sharedClient.coreInterstitialAdManager.getActivity();
    }

    public static void loadInterstitialAd() {
        if (adsEnabledAndBuilt()) {
            if (sharedClient.override) {
                // The bypass manager is non-null here because override is set only right after it
                // is constructed.
                sharedClient.coreMoPubBypassInterstitialAdManager.load();
            } else {
                sharedClient.coreInterstitialAdManager.load();
            }
        }
    }

    public static void latePrecacheInterstitialAd() {
        if (adsEnabledAndBuilt()) {
            // Sends the same action as MoPubInterstitialAdManager.latePrecacheInterstitialAd. Any
            // receiver registered for that action on the local broadcast manager gets it.
            sharedClient.localBroadcastManager.sendBroadcast(new Intent(MoPubInterstitialAdManager.LATE_PRECACHE));
        }
    }

    public static void showInterstitialAd() {
        if (adsEnabledAndBuilt()) {
            if (sharedClient.override) {
                sharedClient.coreMoPubBypassInterstitialAdManager.show();
            } else {
                sharedClient.coreInterstitialAdManager.show();
            }
        }
    }

    //----------</interstitial ads>----------

    public static void handleInterstitialAdFailure() {
        Log.d(TAG, "in handleInterstitialAdFailure().");
        if (adsEnabled()) {
            MoPubInterstitialAdLogger.logMoPubLifecycleAdLogEvent("failover triggered");

            // Failover always runs through the core manager, even when override routes normal
            // loads and shows to the bypass manager.
            sharedClient.coreInterstitialAdManager.handleFailover();
        }
    }

    public static void handleBannerAdFailure() {
        Log.d(TAG, "in handleBannerAdFailure().");
        if (adsEnabled()) {
            final AbstractBannerFailoverManager.BannerFailoverListener listener =
                    sharedClient.bannerAdManager.getBannerFailoverListener();
            // Hands the banner manager's failover listener to the failover manager along with the
            // request to show a failover banner.
            sharedClient.bannerFailoverManager.showFailoverBannerAd(listener);
        }
    }

    public static boolean isInitialized() {
        return (sharedClient != null);
    }

    /**
     * Ads are enabled now and were enabled when the shared client was built, so its managers
     * exist.
     */
    private static boolean adsEnabledAndBuilt() {
        return adsEnabled() && sharedClient.coreInterstitialAdManager != null;
    }

    public static boolean adsEnabled() {
        // Read on every call, so a change in the data source takes effect at once. That is why
        // adsEnabledAndBuilt also checks that the managers were built.
        return AdDataSource.getSharedInstance().isAdsEnabled();
    }

    /**
     * Configuration looked up through AdConfig.get(MoPub.class). It supplies the ad unit ids and
     * the optional override class name.
     */
    public interface MoPub {
        String getControllerId();
        String getOverrideInterstitialAdNetworkClassName();
        String getFullscreenId();
        String getBannerId();
    }
}
