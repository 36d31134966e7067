// Stand-in for MoPub's stock MillennialInterstitial network adapter (ad network service; not rebuilt).
package com.mopub.mobileads;

public class MillennialInterstitial extends NoFillInterstitial {
}
