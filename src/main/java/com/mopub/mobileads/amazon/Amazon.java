package com.mopub.mobileads.amazon;

/**
 * Config type read through AdConfig: the Amazon app key.
 */
public interface Amazon {
    String getAppKey();
}
