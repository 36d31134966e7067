/*
 * Routes banner ad log messages through one static delegate. The helpers pick a LogType and, for
 * network messages, put the banner class's alias and a space before the text. Every message ends
 * in logBannerAdLogEvent, the only place the delegate is read. Because the delegate is static, one
 * delegate serves every caller and the last setDelegate call wins.
 */
package com.cydero.ads.banner.mopub;

import com.mopub.mobileads.AdNetworkClassNameAlias;
import com.mopub.mobileads.CustomEventBanner;

/**
 * Library-side banner ad log: hands each message to the app's delegate, and drops it while none is
 * set. Messages about a network start with its alias.
 */
public class MoPubBannerAdLogger {
    /**
     * Null until setDelegate is called, and setting it back to null silences the log again.
     */
    private static Delegate delegate;

    public static void setDelegate(Delegate delegate) {
        MoPubBannerAdLogger.delegate = delegate;
    }

    public static void logBannerAdLogEvent(LogType logType, String message) {
        if (delegate != null) {
            delegate.logBannerAdLogEvent(logType, message);
        }
    }

    public static void logMoPubLifecycleAdLogEvent(String message) {
        logBannerAdLogEvent(LogType.MO_PUB_LIFECYCLE, message);
    }

    /**
     * Unlike the interstitial logger, there is no null check on the class before the alias lookup.
     */
    public static void logProxyLifecycleAdLogEvent(Class<? extends CustomEventBanner> cls, String message) {
        logBannerAdLogEvent(LogType.PROXY_LIFECYCLE, AdNetworkClassNameAlias.aliasForBannerClass(cls) + " " + message);
    }

    public static void logNetworkLogAdLogEvent(Class<? extends CustomEventBanner> cls, String message) {
        logBannerAdLogEvent(LogType.NETWORK_LOG, AdNetworkClassNameAlias.aliasForBannerClass(cls) + " " + message);
    }

    /**
     * No helper here picks MO_PUB_LOG or NETWORK_LIFECYCLE, so those types can only be sent
     * through logBannerAdLogEvent.
     */
    public enum LogType {
        MO_PUB_LOG,
        MO_PUB_LIFECYCLE,
        PROXY_LIFECYCLE,
        NETWORK_LIFECYCLE,
        NETWORK_LOG
    }

    public interface Delegate {
        void logBannerAdLogEvent(LogType logType, String message);
    }
}
