// Stand-in for the Amazon Mobile Ads SDK (ad network service; not rebuilt).
package com.amazon.device.ads;

public class AdRegistration {
    public static void setAppKey(String appKey) {
    }
}
