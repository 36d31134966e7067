/*
 * Process-wide set of interstitial network classes forced to fail, read through the
 * InterstitialLoadingFailureDataSource interface by the switch-driven loading-failure proxy; the
 * set starts empty, so no network fails until setShouldFailForNetwork switches it on.
 */
package com.mopub.mobileads;

import java.util.HashSet;
import java.util.Set;

/**
 * The harness switches: the networks set here fail their interstitial loads. None by default.
 */
public class SwitchInterstitialLoadingFailureDataSource implements InterstitialLoadingFailureDataSource {
    private static final SwitchInterstitialLoadingFailureDataSource sharedInstance = new SwitchInterstitialLoadingFailureDataSource();
    /**
     * Matched by Class equality, so switching on a superclass or subclass does not affect the
     * class being asked about.
     */
    private final Set<Class<? extends CustomEventInterstitial>> failingNetworkClasses = new HashSet<>();

    public static SwitchInterstitialLoadingFailureDataSource getSharedInstance() {
        return sharedInstance;
    }

    @Override
    public boolean networkWithNetworkClassShouldFail(Class<? extends CustomEventInterstitial> networkClass) {
        return failingNetworkClasses.contains(networkClass);
    }

    /**
     * Repeating either call is harmless: a second add or a remove of an absent class changes
     * nothing.
     */
    public void setShouldFailForNetwork(Class<? extends CustomEventInterstitial> networkClass, boolean shouldFail) {
        if (shouldFail) {
            failingNetworkClasses.add(networkClass);
        } else {
            failingNetworkClasses.remove(networkClass);
        }
    }
}
