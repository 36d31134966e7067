// Stand-in for the Amazon Mobile Ads SDK (ad network service; not rebuilt).
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(AdLayout adLayout, AdProperties adProperties);

    void onAdFailedToLoad(AdLayout adLayout, AdError adError);

    void onAdExpanded(AdLayout adLayout);

    void onAdCollapsed(AdLayout adLayout);
}
