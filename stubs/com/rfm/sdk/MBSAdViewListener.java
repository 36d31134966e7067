// Stand-in for the Rubicon RFM SDK (ad network service; not rebuilt).
package com.rfm.sdk;

public interface MBSAdViewListener {
    void onAdRequested(MBSAdView adView, String url, boolean success);

    void onAdReceived(MBSAdView adView);

    void onAdFailed(MBSAdView adView);

    void onAdStateChangeEvent(MBSAdView adView, MBSAdViewEvent event);

    enum MBSAdViewEvent {
    }
}
