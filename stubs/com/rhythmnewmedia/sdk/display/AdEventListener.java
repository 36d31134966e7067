// Stand-in for the Rhythm NewMedia SDK (ad network service; not rebuilt).
package com.rhythmnewmedia.sdk.display;

import com.rhythmnewmedia.sdk.NoAdReason;

public interface AdEventListener<T> {
    void onWillRequestAd(T adView);

    void onAdReceived(T adView);

    void onAdReady(T adView, AdStatus adStatus);

    void onNoAdReceived(T adView, NoAdReason reason);

    void onAdClick(T adView, String redirectUrl);

    void adWillExpand(T adView);

    void adDidExpand(T adView);

    void adWillCollapse(T adView);

    void adDidCollapse(T adView);

    void willPresentLandingPageView(T adView);

    void didPresentLandingPageView(T adView);

    void willDismissLandingPageView(T adView);

    void didDismissLandingPageView(T adView);
}
