// Stand-in for the Millennial Media SDK (ad network service; not rebuilt).
package com.millennialmedia.android;

public interface RequestListener {
    void MMAdOverlayLaunched(MMAd mmAd);

    void MMAdRequestIsCaching(MMAd mmAd);

    void MMAdOverlayClosed(MMAd mmAd);

    void onSingleTap(MMAd mmAd);

    void requestCompleted(MMAd mmAd);

    void requestFailed(MMAd mmAd, MMException e);
}
