package com.renvifen.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvifen.core.Application;

/**
 * Counts of named events and the time each last occurred, kept across launches. Each group is
 * its own SharedPreferences file; the forms without a group use a default one.
 */
public class LimitedEvent {

    private static final String DEFAULT_GROUP = "limited_events";
    private static final String TIME_SUFFIX = "/time";

    private static SharedPreferences group(String group) {
        return Application.getContext().getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public static void occur(String event) {
        occur(DEFAULT_GROUP, event);
    }

    private static synchronized void occur(String group, String event) {
        SharedPreferences p = group(group);
        p.edit().putLong(event, p.getLong(event, 0) + 1)
                .putLong(event + TIME_SUFFIX, System.currentTimeMillis()).apply();
    }

    public static boolean isFirst(String event) {
        return isFirst(DEFAULT_GROUP, event);
    }

    /**
     * True only for the first call for this event; every call records an occurrence.
     */
    public static synchronized boolean isFirst(String group, String event) {
        boolean first = getCount(group, event) == 0;
        occur(group, event);
        return first;
    }

    public static long getCount(String event) {
        return getCount(DEFAULT_GROUP, event);
    }

    public static long getCount(String group, String event) {
        return group(group).getLong(event, 0);
    }

    public static void reset(String group, String event) {
        group(group).edit().remove(event).remove(event + TIME_SUFFIX).apply();
    }

    /**
     * True when the event never occurred, or last occurred more than the given minutes ago.
     */
    public static boolean sinceIntervalInMinutes(String event, int minutes) {
        SharedPreferences p = group(DEFAULT_GROUP);
        return !p.contains(event + TIME_SUFFIX)
                || System.currentTimeMillis() - p.getLong(event + TIME_SUFFIX, 0) > minutes * 60000L;
    }
}
