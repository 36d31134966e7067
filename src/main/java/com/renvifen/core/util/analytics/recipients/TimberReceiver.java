package com.renvifen.core.util.analytics.recipients;

import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * The vendor SDKs of these receivers are not in the project: each records what it gets through
 * Timber, as "<receiver>: <event name> <params>".
 */
abstract class TimberReceiver implements AnalyticsReceiver {
    @Override
    public void log(@Nullable AnalyticsEvent event, String eventName, @Nullable Params params) {
        Timber.d("%s: %s %s", getClass().getSimpleName(), eventName, params);
    }
}
