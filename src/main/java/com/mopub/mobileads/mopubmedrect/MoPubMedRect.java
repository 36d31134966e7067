package com.mopub.mobileads.mopubmedrect;

/**
 * Config type read through AdConfig. getId supplies the ad unit id for the med rect view.
 */
public interface MoPubMedRect {
    String getId();
}
