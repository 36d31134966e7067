package com.mopub.mobileads;

/**
 * Says which networks are to fail their loads at once.
 */
public interface InterstitialLoadingFailureDataSource {
    boolean networkWithNetworkClassShouldFail(Class<? extends CustomEventInterstitial> networkClass);
}
