// Stand-in for MoPub's stock GoogleAdMobBanner network adapter (ad network service; not rebuilt).
package com.mopub.mobileads;

public class GoogleAdMobBanner extends NoFillBanner {
}
