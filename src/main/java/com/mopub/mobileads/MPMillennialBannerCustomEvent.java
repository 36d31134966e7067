package com.mopub.mobileads;

/**
 * The Millennial banner under a class of its own, so that it has its own alias.
 */
public class MPMillennialBannerCustomEvent extends MillennialBanner {
}
