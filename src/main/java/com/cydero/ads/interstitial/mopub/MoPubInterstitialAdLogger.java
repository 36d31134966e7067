/*
 * Routes interstitial ad log messages through one static delegate. The helpers choose a LogType,
 * put the prefix built by prefix before network messages, and all end in
 * logInterstitialAdLogEvent. logInternalLoadLogEvent sends a fixed NETWORK_LIFECYCLE text. Because
 * the delegate is static, one delegate serves every caller and the last setDelegate call wins.
 */
package com.cydero.ads.interstitial.mopub;

import com.mopub.mobileads.AdNetworkClassNameAlias;
import com.mopub.mobileads.CustomEventInterstitial;

/**
 * Library-side interstitial ad log: hands each message to the app's delegate, and drops it while
 * none is set. Messages about a network start with its alias (nothing for a null class).
 */
public class MoPubInterstitialAdLogger {
    /**
     * While this is null, every message is dropped.
     */
    private static Delegate delegate;

    public static void setDelegate(Delegate delegate) {
        MoPubInterstitialAdLogger.delegate = delegate;
    }

    public static void logInterstitialAdLogEvent(LogType logType, String message) {
        if (delegate != null) {
            delegate.logInterstitialAdLogEvent(logType, message);
        }
    }

    public static void logMoPubLifecycleAdLogEvent(String message) {
        logInterstitialAdLogEvent(LogType.MO_PUB_LIFECYCLE, message);
    }

    public static void logProxyLifecycleAdLogEvent(Class<? extends CustomEventInterstitial> cls, String message) {
        logInterstitialAdLogEvent(LogType.PROXY_LIFECYCLE, prefix(cls) + message);
    }

    public static void logNetworkLifecycleAdLogEvent(Class<? extends CustomEventInterstitial> cls, String message) {
        logInterstitialAdLogEvent(LogType.NETWORK_LIFECYCLE, prefix(cls) + message);
    }

    public static void logNetworkLogAdLogEvent(Class<? extends CustomEventInterstitial> cls, String message) {
        logInterstitialAdLogEvent(LogType.NETWORK_LOG, prefix(cls) + message);
    }

    public static void logInternalLoadLogEvent(Class<? extends CustomEventInterstitial> cls) {
        logNetworkLifecycleAdLogEvent(cls, "internal load");
    }

    /**
     * If a class's alias is X, this gives "X " and the message reads "X internal load". A null
     * class gives "", so the message stands alone with no leading space.
     */
    private static String prefix(Class<? extends CustomEventInterstitial> cls) {
        return cls == null ? "" : AdNetworkClassNameAlias.aliasForInterstitialClass(cls) + " ";
    }

    public static enum LogType {
        MO_PUB_LOG,
        MO_PUB_LIFECYCLE,
        PROXY_LIFECYCLE,
        NETWORK_LIFECYCLE,
        NETWORK_LOG
    }

    public interface Delegate {
        void logInterstitialAdLogEvent(LogType logType, String message);
    }
}
