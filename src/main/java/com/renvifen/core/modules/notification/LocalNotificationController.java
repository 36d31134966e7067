package com.renvifen.core.modules.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.renvifen.core.modules.notification.model.LocalNotificationType;

/**
 * Local (on-device) notifications, posted under their type's wire name as the tag.
 */
public class LocalNotificationController {

    /** Removes a shown local notification of this type. */
    public void dismiss(Context context, LocalNotificationType type) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(type.toString(), 0);
    }
}
