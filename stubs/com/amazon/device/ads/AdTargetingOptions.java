// Stand-in for the Amazon Mobile Ads SDK (ad network service; not rebuilt).
package com.amazon.device.ads;

public class AdTargetingOptions {
    public AdTargetingOptions enableGeoLocation(boolean enable) {
        return this;
    }
}
