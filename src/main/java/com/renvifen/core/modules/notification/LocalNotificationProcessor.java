package com.renvifen.core.modules.notification;

import android.support.v4.app.NotificationCompat;

import com.renvifen.core.modules.notification.model.ScheduledNotification;

/**
 * A game's hook to adjust a local notification before it is posted.
 */
public interface LocalNotificationProcessor {
    NotificationCompat.Builder process(NotificationCompat.Builder builder, ScheduledNotification notification);
}
