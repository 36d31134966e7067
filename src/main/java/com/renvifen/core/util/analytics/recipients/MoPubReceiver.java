package com.renvifen.core.util.analytics.recipients;

/**
 * Stands in for MoPub conversion tracking, which is not in the project: records events through Timber.
 */
public class MoPubReceiver extends TimberReceiver {
}
