/*
 * A callback with a single removeAds method that takes no arguments and returns nothing.
 */
package com.renvifen.core.ads.delegate;

public interface RemoveAdsDelegate {
    void removeAds();
}
