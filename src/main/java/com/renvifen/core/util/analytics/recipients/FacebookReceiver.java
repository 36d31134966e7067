package com.renvifen.core.util.analytics.recipients;

/**
 * Stands in for Facebook App Events, which is not in the project: records events through Timber.
 */
public class FacebookReceiver extends TimberReceiver {
}
