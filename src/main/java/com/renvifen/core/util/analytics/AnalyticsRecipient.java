package com.renvifen.core.util.analytics;

/**
 * Represents an analytics recipient
 *
 * A single AnalyticsEvent can contain multiple names for multiple recipients to accommodate multiple
 * analytics providers that use different naming schemes, etc.
 *
 * A default name will be chosen if a name isn't explicitly specified for a given recipient
 */
public enum AnalyticsRecipient {
    FLURRY,
    GOOGLE_ANALYTICS,
    MIXPANEL,
    HASOFFERS,
    CRITTERCISM,
    MOPUB,
    RENVIFEN,
    CHARTBOOST,
    NANIGANS,
    FACEBOOK
}
