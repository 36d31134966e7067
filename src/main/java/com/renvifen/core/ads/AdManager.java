/*
 * Sets up and drives the app's MoPub ads from one static entry point. The first call to initialize
 * fills the shared AdDataSource, installs log delegates and registers the interstitial display
 * activity; every call also hands the current activity and one shared display listener to
 * MoPubClient. Banner calls pass straight through to MoPubClient, while interstitial calls are
 * checked against AdController's ads-enabled flag and a last-command field so a show only follows
 * a load. Display events are forwarded to BridgeGameController, and the remove-ads delegate links
 * ad removal to the purchasing manager.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.cydero.ads.banner.mopub.MoPubBannerAdLogger;
import com.cydero.ads.interstitial.InterstitialAdNetwork;
import com.cydero.ads.interstitial.mopub.AbstractSingleActivityCustomEventInterstitialProxy;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdLogger;
import com.cydero.ads.interstitial.mopub.MoPubInterstitialAdNetwork;
import com.renvifen.core.R;
import com.renvifen.core.ads.datasource.AdDataSource;
import com.renvifen.core.ads.delegate.AdDelegate;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;
import com.renvifen.core.ads.log.banner.BannerAdLogEventSubcategoryEnum;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventSubcategoryEnum;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.ads.controller.AdController;

import java.util.List;

public class AdManager {
    private static final String TAG = AdManager.class.getCanonicalName();
    /**
     * Appended to the store, bundle and mode parts to build the inferred configuration file name.
     */
    private static final String suffix = ".ad.config.json";
    /**
     * Static, so the one-time setup in initialize runs once per process no matter how many
     * activities call it.
     */
    private static boolean initialized = false;
    private static AdDelegate adDelegate;
    private static AdDisplayListener adDisplayListener;

    /**
     * The guarded block runs once; the MoPubClient calls below run on every call so the newest
     * activity becomes the interstitial host.
     */
    public static void initialize(Activity activity) {
        if (!initialized) {
            setupAdDataSource();
            setupMoPubInterstitialAdLogger();
            setupMoPubBannerAdLogger();
            setupLocalExtras();
            initialized = true;
        }

        MoPubClient.setupSharedClientWithInterstitialAdActivity(activity);
        // The getter creates the listener only once, so each activity registers the same instance.
        AdManager.adDisplayListener = getAdDisplayListener();
        MoPubClient.setAdDisplayListener(adDisplayListener);
    }

    private static void setupAdDataSource() {
        AdDataSource adDataSource = AdDataSource.getSharedInstance();
        adDataSource.setAdsEnabled(adsEnabled());
        adDataSource.setTestMode(Config.isTestMode());
        adDataSource.setDebugMode(false);
        adDataSource.setAdsApplifierMuteEnabled(Settings.getMutableBoolean(R.bool.ads_applifier_mute_enabled));
        adDataSource.setUserId(Preferences.getInstance().getUserId());
        adDataSource.setFacebookId(Preferences.getInstance().getFacebookId());
        adDataSource.setFacebookAttributionKeyword(FacebookProvider.getFacebookAttributionKeyword());
        adDataSource.setKindle(Config.isKindle());
        adDataSource.setRemoveAdsEnabled(Settings.getMutableBoolean(R.bool.android_ads_remove_ads_enabled));
        adDataSource.setAdDelegate(AdManager.getAdDelegate());
        adDataSource.setBundleName(Config.BUNDLE.name());
        adDataSource.setVersion(Config.VERSION);
        // This key is written by the delegate's setCurrentAdConfigString, so a saved configuration
        // is read back here on the next process start.
        adDataSource.setCurrentAdConfigString(Preferences.getString("CurrentAdConfig"));

        // Example: GoogleCheckout, a free bundle and production mode give
        // "goog-free-prod.ad.config.json"; any other store gives "amzn", and DiceUltimate replaces
        // the free or paid part with "ultimate".
        String store = Config.STORE == Enums.Store.GoogleCheckout ? "goog" : "amzn";
        String bundle = Config.BUNDLE.isFree() ? "free" : "paid";
        bundle = Config.BUNDLE == Enums.Bundle.DiceUltimate ? "ultimate" : bundle;
        String executionMode = Config.isTestMode() ? "test" : "prod";
        String inferredAdConfigurationName = store + "-" + bundle + "-" + executionMode + AdManager.suffix;
        adDataSource.setInferredAdConfigurationName(inferredAdConfigurationName);
    }

    /**
     * Lazily builds one delegate and caches it in the static field, so repeated calls return the
     * same object.
     */
    private static AdDelegate getAdDelegate() {
        if (AdManager.adDelegate == null) {
            AdManager.adDelegate = new AdDelegate() {
                @Override
                public com.renvifen.core.ads.delegate.RemoveAdsDelegate removeAdsDelegateForActivity(Activity activity) {
                    // Activities that are not BaseActivity get null, since the purchasing setup
                    // needs a BaseActivity.
                    return (activity instanceof BaseActivity) ? new RemoveAdsDelegate((BaseActivity) activity) : null;
                }

                @Override
                public void setCurrentAdConfigString(String currentAdConfigString) {
                    Preferences.set("CurrentAdConfig", currentAdConfigString, true);
                    // The new configuration is saved first and the process is then ended, so it
                    // takes effect only when setupAdDataSource reads it on the next start.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            };
        }

        return AdManager.adDelegate;
    }

    private static void setupMoPubInterstitialAdLogger() {
        MoPubInterstitialAdLogger.Delegate delegate = new MoPubInterstitialAdLogger.Delegate() {
            @Override
            public void logInterstitialAdLogEvent(MoPubInterstitialAdLogger.LogType logType, String message) {
                // Maps MoPub's log type to this app's subcategory through the enum's function
                // before handing the message to the app's log controller.
                InterstitialAdLogEventSubcategoryEnum interstitialAdLogEventSubcategoryEnum =
                        InterstitialAdLogEventSubcategoryEnum.LOG_TYPE_INTERSTITIAL_AD_LOG_EVENT_SUBCATEGORY_ENUM_FUNCTION.evaluate(logType);
                InterstitialAdLogEventController.logInterstitialAdLogEvent(interstitialAdLogEventSubcategoryEnum, message);
            }
        };

        MoPubInterstitialAdLogger.setDelegate(delegate);
    }

    private static void setupMoPubBannerAdLogger() {
        MoPubBannerAdLogger.Delegate delegate = new MoPubBannerAdLogger.Delegate() {
            @Override
            public void logBannerAdLogEvent(MoPubBannerAdLogger.LogType logType, String message) {
                BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum =
                        BannerAdLogEventSubcategoryEnum.LOG_TYPE_BANNER_AD_LOG_EVENT_SUBCATEGORY_ENUM_FUNCTION.evaluate(logType);
                BannerAdLogEventController.logBannerAdLogEvent(bannerAdLogEventSubcategoryEnum, message);
            }
        };

        MoPubBannerAdLogger.setDelegate(delegate);
    }

    private static void setupLocalExtras() {
        // Registers GameActivity under the proxy's key so single-activity interstitial custom
        // events display inside it.
        MoPubInterstitialAdNetwork.putLocalExtra(
                AbstractSingleActivityCustomEventInterstitialProxy.INTERSTITIAL_AD_DISPLAY_ACTIVITY_SUBCLASS_KEY,
                GameActivity.class);
    }

    public static void placeBanner(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        MoPubClient.placeBanner(activity, parent, layoutParams);
    }

    public static void removeBanner(ViewGroup parentViewGroup) {
        MoPubClient.removeBanner(parentViewGroup);
    }

    public static void loadBannerAd() {
        MoPubClient.loadBannerAd();
    }

    /**
     * Records LOAD before asking MoPubClient to load, which is what later allows one show; nothing
     * happens while ads are disabled.
     */
    public static void loadInterstitialAd() {
        if (adsEnabled()) {
            lastInterstitialAdCommand = InterstitialAdCommand.LOAD;
            MoPubClient.loadInterstitialAd();
        }
    }

    public static void latePrecacheInterstitialAd() {
        if (adsEnabled()) {
            MoPubClient.latePrecacheInterstitialAd();
        }
    }

    /**
     * Shows only if the last command was LOAD and then records SHOW, so a second show without a
     * new load is ignored; before any load the field is null and nothing is shown.
     */
    public static void showInterstitialAd() {
        if (adsEnabled() && lastInterstitialAdCommand == InterstitialAdCommand.LOAD) {
            lastInterstitialAdCommand = InterstitialAdCommand.SHOW;
            MoPubClient.showInterstitialAd();
        }
    }

    private static AdDisplayListener getAdDisplayListener() {
        if (AdManager.adDisplayListener == null)
            AdManager.adDisplayListener = new AdDisplayListener() {
                @Override
                public void onShowAd(InterstitialAdNetwork interstitialAdNetwork) {
                    BridgeGameController.getInstance().onAdWillShow();
                }

                @Override
                public void onAdDisplay(InterstitialAdNetwork interstitialAdNetwork) {
                    BridgeGameController.getInstance().onAdShown();
                }

                @Override
                public void onAdDismiss(InterstitialAdNetwork interstitialAdNetwork) {
                    BridgeGameController.getInstance().onAdDismissed();
                }
            };

        return adDisplayListener;
    }

    private static boolean adsEnabled() {
        return AdController.adsEnabled();
    }

    private enum InterstitialAdCommand {
        LOAD,
        SHOW
    }

    /**
     * Starts as null; written only by loadInterstitialAd and showInterstitialAd.
     */
    private static InterstitialAdCommand lastInterstitialAdCommand;

    private static class RemoveAdsDelegate implements com.renvifen.core.ads.delegate.RemoveAdsDelegate {
        BaseActivity baseActivity;
        GenericPurchasingManager genericPurchasingManager;

        /**
         * Starts the default purchasing manager right away with the activity, so removeAds can
         * later use it.
         */
        private RemoveAdsDelegate(BaseActivity baseActivity) {
            this.baseActivity = baseActivity;
            genericPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();

            genericPurchasingManager.initialize(baseActivity, baseActivity, new DefaultPurchasingListener() {
                @Override
                public void onSuccess(List<StoreCommodity> storeCommodities) {
                    super.onSuccess(storeCommodities);

                    AdDataSource adDataSource = AdDataSource.getSharedInstance();
                    // Re-reads the flag from AdController once the store query succeeds, so the
                    // data source reflects whatever purchasing state AdController now reports.
                    adDataSource.setAdsEnabled(AdManager.adsEnabled());
                }
            });
        }

        @Override
        public void removeAds() {
            AdController.removeAds(baseActivity, genericPurchasingManager);
        }
    }
}
