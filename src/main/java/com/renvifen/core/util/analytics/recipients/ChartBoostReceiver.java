package com.renvifen.core.util.analytics.recipients;

/**
 * Stands in for Chartboost, which is not in the project: records events through Timber.
 */
public class ChartBoostReceiver extends TimberReceiver {
}
