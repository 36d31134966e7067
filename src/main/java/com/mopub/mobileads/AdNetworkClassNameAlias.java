/*
 * Maps ad adapter classes to short display names, using separate tables for interstitial and
 * banner adapters that are filled once when the class loads. Both lookups return the table entry
 * when the class is a key and otherwise fall back to the canonical class name.
 */
package com.mopub.mobileads;

import java.util.HashMap;
import java.util.Map;

public class AdNetworkClassNameAlias {

    /**
     * Keys are exact classes, so a subclass of a listed adapter is not matched and falls back to
     * its canonical name. The maps are public and mutable, so other code can add entries after the
     * static block runs.
     */
    public static final Map<Class<? extends CustomEventInterstitial>, String> mapFromInterstitialClassToAlias = new HashMap<Class<? extends CustomEventInterstitial>, String>();
    public static final Map<Class<? extends CustomEventBanner>, String> mapFromBannerClassToAlias = new HashMap<Class<? extends CustomEventBanner>, String>();

    static {
        // Because each table is separate, the interstitial and banner adapters of one network can
        // share a name, such as Amazon.
        mapFromInterstitialClassToAlias.put(WBAInterstitialCustomEvent.class, "Amazon");
        mapFromInterstitialClassToAlias.put(WBALInterstitialCustomEvent.class, "App Lovin");
        mapFromInterstitialClassToAlias.put(WBASInterstitialCustomEvent.class, "AppsSavvy");
        mapFromInterstitialClassToAlias.put(MPGoogleAdMobInterstitialCustomEvent.class, "Ad Mob");
        mapFromInterstitialClassToAlias.put(GreystripeInterstitialCustomEvent.class, "Greystripe");
        mapFromInterstitialClassToAlias.put(MPMillennialInterstitialCustomEvent.class, "Millennial");
        mapFromInterstitialClassToAlias.put(WBMPMInterstitialCustomEvent.class, "MoPub Med Rect");
        mapFromInterstitialClassToAlias.put(WBRInterstitialCustomEvent.class, "Rhythm");
        mapFromInterstitialClassToAlias.put(WBAFInterstitialCustomEvent.class, "Applifier");
        mapFromInterstitialClassToAlias.put(WBRBInterstitialCustomEvent.class, "Rubicon");
        mapFromInterstitialClassToAlias.put(InMobiInterstitial.class, "InMobi");
        mapFromInterstitialClassToAlias.put(GooglePlayServicesInterstitial.class, "Ad Mob (GPS)");

        mapFromBannerClassToAlias.put(WBABannerCustomEvent.class, "Amazon");
        mapFromBannerClassToAlias.put(WBALBannerCustomEvent.class, "App Lovin");
        mapFromBannerClassToAlias.put(MPGoogleAdMobBannerCustomEvent.class, "Ad Mob");
        mapFromBannerClassToAlias.put(GreystripeBannerCustomEvent.class, "Greystripe");
        mapFromBannerClassToAlias.put(MPMillennialBannerCustomEvent.class, "Millennial");
        mapFromBannerClassToAlias.put(WBRBBannerCustomEvent.class, "Rubicon");
        mapFromBannerClassToAlias.put(InMobiBanner.class, "InMobi");
        mapFromBannerClassToAlias.put(GooglePlayServicesBanner.class, "Google Play");
    }

    public static String aliasForInterstitialClass(Class<? extends CustomEventInterstitial> myClass) {
        String name = null;
        if (mapFromInterstitialClassToAlias.containsKey(myClass) == true) {
            name = mapFromInterstitialClassToAlias.get(myClass);
        } else {
            // getCanonicalName returns null for anonymous and local classes, so both lookups can
            // return null for such a class.
            name = myClass.getCanonicalName();
        }
        return name;
    }

    public static String aliasForBannerClass(Class<? extends CustomEventBanner> myClass) {
        String name = null;
        if (mapFromBannerClassToAlias.containsKey(myClass) == true) {
            name = mapFromBannerClassToAlias.get(myClass);
        } else {
            name = myClass.getCanonicalName();
        }
        return name;
    }

}
