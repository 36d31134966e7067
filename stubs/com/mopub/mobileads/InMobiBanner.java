// Stand-in for MoPub's stock InMobiBanner network adapter (ad network service; not rebuilt).
package com.mopub.mobileads;

public class InMobiBanner extends NoFillBanner {
}
