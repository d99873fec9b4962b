package com.oblenix.door_push.push;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.oblenix.door_push.entity.AppTask;
import com.oblenix.door_push.service.TaskServer;

/**
 * Turns each posted notification of this app into a task for TaskServer.
 */
public class NotificationCollectorService extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (getPackageName().equals(sbn.getPackageName())) {
            TaskServer.addTask(new AppTask());
        }
    }
}
