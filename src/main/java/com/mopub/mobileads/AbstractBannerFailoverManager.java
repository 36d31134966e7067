package com.mopub.mobileads;

import android.view.View;

/**
 * Shows a banner from another network when MoPub has none, and reports one result.
 */
public abstract class AbstractBannerFailoverManager {
    public abstract void showFailoverBannerAd(BannerFailoverListener bannerFailoverListener);

    public interface BannerFailoverListener {
        void bannerFailoverLoaded(View bannerView);

        void bannerFailoverFailed(MoPubErrorCode errorCode);
    }
}
