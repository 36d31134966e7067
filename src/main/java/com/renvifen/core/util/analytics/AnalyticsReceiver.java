package com.renvifen.core.util.analytics;

import org.jetbrains.annotations.Nullable;

/**
 * Hands events to one analytics service. The event is null for batched entries, which have only
 * a name.
 */
public interface AnalyticsReceiver {
    void log(@Nullable AnalyticsEvent event, String eventName, @Nullable Params params);
}
