package com.renvifen.core.util.analytics.recipients;

/**
 * The game's own analytics. The code names no server request for them, so events are recorded
 * through Timber.
 */
public class RenviFenReceiver extends TimberReceiver {
}
