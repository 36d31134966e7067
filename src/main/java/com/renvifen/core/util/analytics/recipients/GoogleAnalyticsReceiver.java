package com.renvifen.core.util.analytics.recipients;

/**
 * Stands in for Google Analytics, which is not in the project: records events through Timber.
 */
public class GoogleAnalyticsReceiver extends TimberReceiver {
}
