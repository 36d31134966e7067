package com.mopub.mobileads;

/**
 * A loading-failure proxy driven by the harness switches.
 */
public abstract class AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy extends AbstractCustomEventInterstitialLoadingFailureProxy {
    @Override
    InterstitialLoadingFailureDataSource getInterstitialLoadingFailureDataSource() {
        return SwitchInterstitialLoadingFailureDataSource.getSharedInstance();
    }
}
