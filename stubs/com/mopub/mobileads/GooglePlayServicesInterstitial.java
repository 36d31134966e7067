// Stand-in for MoPub's stock GooglePlayServicesInterstitial network adapter (ad network service; not rebuilt).
package com.mopub.mobileads;

public class GooglePlayServicesInterstitial extends NoFillInterstitial {
}
