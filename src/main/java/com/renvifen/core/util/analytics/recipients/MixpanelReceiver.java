package com.renvifen.core.util.analytics.recipients;

import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.Params;

import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Stands in for Mixpanel, which is not in the project: records events through Timber, together
 * with the super properties, which Mixpanel sends with every event. Properties may be set from
 * any thread.
 */
public class MixpanelReceiver extends TimberReceiver {
    private final Map<String, Object> superProperties = Collections.synchronizedMap(new HashMap<String, Object>());

    @Override
    public void log(@Nullable AnalyticsEvent event, String eventName, @Nullable Params params) {
        Timber.d("MixpanelReceiver: %s %s %s", eventName, params, superProperties);
    }

    public void setSuperProperty(String key, @Nullable String value) {
        superProperties.put(key, value);
    }

    public void setSuperProperty(String key, boolean value) {
        superProperties.put(key, value);
    }

    public void setSuperProperty(String key, int value) {
        superProperties.put(key, value);
    }
}
