/*
 * Turns a date into text: an empty string for null, relative text up to the given age, and a short
 * date after that.
 */
package com.renvifen.core.util;

import android.text.format.DateUtils;

import com.renvifen.core.Application;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Relative time text such as "5 minutes ago"; past the maximum age, the date itself.
 */
public class TimeAgoParser {

    public static String getFrom(@Nullable Date date, int maxAgeSeconds) {
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        // With maxAgeSeconds 3600, a date 2 hours old exceeds 3,600,000 ms and shows as an
        // abbreviated month and day. A future date gives a negative difference, so it gets
        // relative text.
        if (now - date.getTime() > maxAgeSeconds * 1000L) {
            return DateUtils.formatDateTime(Application.getContext(), date.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }
        // Minute resolution means the text counts in minutes or coarser units, never seconds.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
