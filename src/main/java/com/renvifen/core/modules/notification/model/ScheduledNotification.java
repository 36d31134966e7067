package com.renvifen.core.modules.notification.model;

/**
 * A local notification scheduled for later, as handed to the LocalNotificationProcessor.
 */
public class ScheduledNotification {
}
