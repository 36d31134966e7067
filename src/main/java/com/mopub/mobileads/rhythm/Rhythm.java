package com.mopub.mobileads.rhythm;

/**
 * Config type read through AdConfig: the Rhythm app ids for phones, tablets and Kindle.
 */
public interface Rhythm {
    String getAppId();

    String getTabletAppId();

    String getKindleAppId();
}
