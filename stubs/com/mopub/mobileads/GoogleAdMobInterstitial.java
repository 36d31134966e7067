// Stand-in for MoPub's stock GoogleAdMobInterstitial network adapter (ad network service; not rebuilt).
package com.mopub.mobileads;

public class GoogleAdMobInterstitial extends NoFillInterstitial {
}
