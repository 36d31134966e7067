package com.mopub.mobileads.rb;

/**
 * Config type read through AdConfig: the Rubicon interstitial and banner placements.
 */
public interface RMedRect {
    String getId();

    String getBannerId();
}
