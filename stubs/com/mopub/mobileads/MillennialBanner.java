// Stand-in for MoPub's stock MillennialBanner network adapter (ad network service; not rebuilt).
package com.mopub.mobileads;

public class MillennialBanner extends NoFillBanner {
}
