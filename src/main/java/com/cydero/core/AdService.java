/*
 * Passes ad requests from the Unity side to AdManager, with the requested ad kinds packed as bit
 * flags in one int. setupAds initializes AdManager with the Unity player's current activity and
 * preloads an interstitial when that bit is set. handleAdOpportunity shows the interstitial and
 * loads and places a banner. setupAds holds the only AdManager.initialize call here, so it has to
 * run before handleAdOpportunity.
 */
package com.cydero.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvifen.core.Application;
import com.renvifen.core.ads.AdManager;

public class AdService extends CoreService {

    private static final String TAG = AdService.class.getCanonicalName();

    /**
     * Each flag value is a distinct power of two, so several kinds can be OR-ed into one int. For
     * example, 5 asks for a top banner and an interstitial.
     */
    public enum AdType {
        TopBanner(1),
        BottomBanner(2),
        Interstitial(4);

        private int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * True only when every bit of this value is set in flags. Interstitial.matches(3) is false
         * because 4 & 3 = 0, while TopBanner.matches(3) is true.
         */
        public boolean matches(int flags) {
            return (value & flags) == value;
        }
    }

    @UnityCallable
    public static void setupAds(int adTypes, String callback) {
        Activity activity = Application.getUnityPlayer().getCurrentActivity();

        AdManager.initialize(activity);

        if (AdType.Interstitial.matches(adTypes)) {
            AdManager.loadInterstitialAd();
        }

        if (AdType.BottomBanner.matches(adTypes)){
        } else if (AdType.TopBanner.matches(adTypes)) {
        }
    }

    @UnityCallable
    public static void handleAdOpportunity(int adTypes, String callback) {
        if (AdType.Interstitial.matches(adTypes)) {
            // An interstitial occurred
            AdManager.showInterstitialAd();
        }

        // Either banner bit leads to the same load; the banner goes into the activity's content
        // view, at its top or its bottom.
        if (AdType.TopBanner.matches(adTypes) || AdType.BottomBanner.matches(adTypes)) {
            // A banner occurred
            Activity activity = Application.getUnityPlayer().getCurrentActivity();
            // When both banner bits are set, TopBanner wins, so flags 3 give Gravity.TOP.
            int gravity = AdType.TopBanner.matches(adTypes) ? Gravity.TOP : Gravity.BOTTOM;

            AdManager.loadBannerAd();
            // The banner is full width and only as tall as its content. Placement follows the load
            // call straight away, without waiting for any load result.
            AdManager.placeBanner(activity, (ViewGroup) activity.findViewById(android.R.id.content),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        }
    }
}
