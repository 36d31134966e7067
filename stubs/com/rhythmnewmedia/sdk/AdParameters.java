// Stand-in for the Rhythm NewMedia SDK (ad network service; not rebuilt).
package com.rhythmnewmedia.sdk;

public class AdParameters {
    public static void setAppId(String appId) {
    }
}
