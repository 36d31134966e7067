package com.renvifen.core.util.analytics.recipients;

/**
 * Stands in for Flurry, which is not in the project: records events through Timber.
 */
public class FlurryReceiver extends TimberReceiver {
}
