/*
 * Receives system notification posts and removals, and forwards both to the running launcher
 * through one path that tells them apart by a flag.
 */
package com.android.launcher3.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;

/**
 * Hands each posted and removed notification to the running launcher's badges.
 */
public class NotificationListener extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        onNotificationChanged(sbn, true);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        onNotificationChanged(sbn, false);
    }

    private void onNotificationChanged(StatusBarNotification sbn, boolean posted) {
        // When there is no app state, or it has no launcher attached, the change is ignored and
        // nothing is forwarded.
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        Launcher launcher = app == null ? null : app.getModel().getLauncher();
        if (launcher != null) {
            launcher.onNotificationChanged(sbn, posted);
        }
    }
}
