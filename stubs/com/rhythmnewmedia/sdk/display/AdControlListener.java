// Stand-in for the Rhythm NewMedia SDK (ad network service; not rebuilt).
package com.rhythmnewmedia.sdk.display;

public interface AdControlListener {
    void onAdPinned(RhythmDisplayAdView adView);

    void onAdUnpinned(RhythmDisplayAdView adView);

    void onAdDidRequestDismissal(RhythmDisplayAdView adView);
}
