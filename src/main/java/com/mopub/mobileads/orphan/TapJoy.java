/*
 * Exposes an app ID and a secret key through two read-only accessors.
 */
package com.mopub.mobileads.orphan;

public interface TapJoy {
    String getAppId();
    String getSecretKey();

}
