package com.renvifen.core.util.analytics.recipients;

/**
 * Stands in for HasOffers (MAT), which is not in the project: records events through Timber.
 */
public class HasOffersReceiver extends TimberReceiver {
}
