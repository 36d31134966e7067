// Stand-in for MoPub's stock GreystripeInterstitialCustomEvent network adapter (ad network service; not rebuilt).
package com.mopub.mobileads;

public class GreystripeInterstitialCustomEvent extends NoFillInterstitial {
}
