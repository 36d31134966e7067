/*
 * Adds nothing to GoogleAdMobInterstitial; gives AdNetworkClassNameAlias a separate class key
 * labelled Ad Mob.
 */
package com.mopub.mobileads;

public class MPGoogleAdMobInterstitialCustomEvent extends GoogleAdMobInterstitial {

}
