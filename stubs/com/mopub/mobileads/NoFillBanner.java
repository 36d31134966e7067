// Base of the stand-ins for MoPub's stock banner network adapters (ad network services; not
// rebuilt): a load reports NETWORK_NO_FILL on the main looper.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class NoFillBanner extends CustomEventBanner {
    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    @Override
    protected void onInvalidate() {
    }
}
