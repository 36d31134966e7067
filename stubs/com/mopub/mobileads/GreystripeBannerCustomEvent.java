// Stand-in for MoPub's stock GreystripeBannerCustomEvent network adapter (ad network service; not rebuilt).
package com.mopub.mobileads;

public class GreystripeBannerCustomEvent extends NoFillBanner {
}
