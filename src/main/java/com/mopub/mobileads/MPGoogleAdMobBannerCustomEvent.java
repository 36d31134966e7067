package com.mopub.mobileads;

/**
 * The Ad Mob banner under a class of its own, so that it has its own alias.
 */
public class MPGoogleAdMobBannerCustomEvent extends GoogleAdMobBanner {
}
