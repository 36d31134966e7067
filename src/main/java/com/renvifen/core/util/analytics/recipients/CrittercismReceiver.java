package com.renvifen.core.util.analytics.recipients;

import com.crittercism.app.Crittercism;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

import org.jetbrains.annotations.Nullable;

/**
 * Leaves each event as a Crittercism breadcrumb, so crash reports show what led up to them.
 */
public class CrittercismReceiver implements AnalyticsReceiver {
    @Override
    public void log(@Nullable AnalyticsEvent event, String eventName, @Nullable Params params) {
        Crittercism.leaveBreadcrumb(params == null ? eventName : eventName + " " + params);
    }
}
