/*
 * Static helpers that cancel the app's status-bar notifications through the system
 * NotificationManager: either the one posted under an id, or all of them.
 */
package com.renvifen.core.modules.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.renvifen.core.Application;

/**
 * Clears the app's status-bar notifications (push notices of turns and messages).
 */
public class NotificationController {
    private NotificationController() {
    }

    /**
     * Cancels only a notification posted with this id and no tag. Tagged ones, like those
     * LocalNotificationController posts, need cancel(tag, id).
     */
    public static void clearNotifications(int id) {
        manager().cancel(id);
    }

    public static void clearNotifications() {
        manager().cancelAll();
    }

    /**
     * Uses the application context, so callers need no Context of their own.
     */
    private static NotificationManager manager() {
        return (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
