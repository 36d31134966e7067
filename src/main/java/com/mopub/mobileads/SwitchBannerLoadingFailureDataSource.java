/*
 * Process-wide set of banner network classes forced to fail; the Amazon and Rubicon banner events
 * look up their own class before each load and report NETWORK_TIMEOUT instead of loading while it
 * is present.
 */
package com.mopub.mobileads;

import java.util.HashSet;
import java.util.Set;

/**
 * The harness switches: the networks set here fail their banner loads. None by default.
 */
public class SwitchBannerLoadingFailureDataSource {
    private static final SwitchBannerLoadingFailureDataSource sharedInstance = new SwitchBannerLoadingFailureDataSource();
    /**
     * Lookup uses Class equality, so only the exact class switched on fails, not its subclasses or
     * superclasses.
     */
    private final Set<Class<? extends CustomEventBanner>> failingNetworkClasses = new HashSet<>();

    public static SwitchBannerLoadingFailureDataSource getSharedInstance() {
        return sharedInstance;
    }

    public boolean networkWithNetworkClassShouldFail(Class<? extends CustomEventBanner> networkClass) {
        return failingNetworkClasses.contains(networkClass);
    }

    /**
     * true adds and false removes; adding a class twice or removing one that is absent leaves the
     * set unchanged.
     */
    public void setShouldFailForNetwork(Class<? extends CustomEventBanner> networkClass, boolean shouldFail) {
        if (shouldFail) {
            failingNetworkClasses.add(networkClass);
        } else {
            failingNetworkClasses.remove(networkClass);
        }
    }
}
