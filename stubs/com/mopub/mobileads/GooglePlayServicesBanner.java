// Stand-in for MoPub's stock GooglePlayServicesBanner network adapter (ad network service; not rebuilt).
package com.mopub.mobileads;

public class GooglePlayServicesBanner extends NoFillBanner {
}
