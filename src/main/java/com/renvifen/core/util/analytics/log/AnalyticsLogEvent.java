/*
 * Logs an analytics event as it is sent to one recipient. It files the entry under that
 * recipient's subcategory with the text "recipient: eventName".
 */
package com.renvifen.core.util.analytics.log;

import com.renvifen.core.modules.harness.LogEvent;
import com.renvifen.core.util.analytics.AnalyticsRecipient;
import com.renvifen.core.util.analytics.Params;

/**
 * An analytics event as sent to one recipient, filed under that recipient's subcategory.
 */
public class AnalyticsLogEvent extends LogEvent {
    public AnalyticsLogEvent(AnalyticsRecipient recipient, String eventName) {
        super(AnalyticsLogEventCategory.INSTANCE.getLogEventSubcategory(recipient), recipient + ": " + eventName);
    }

    public AnalyticsLogEvent(AnalyticsRecipient recipient, String eventName, Params params) {
        // The params' text is appended, which is the map form from Params.toString, such as
        // "level_up {level=3}" after the recipient.
        super(AnalyticsLogEventCategory.INSTANCE.getLogEventSubcategory(recipient), recipient + ": " + eventName + " " + params);
    }
}
