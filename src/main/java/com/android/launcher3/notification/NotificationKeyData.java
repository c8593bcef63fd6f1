/*
 * Wraps a notification's key so it can be added to or removed from a badge.
 */
package com.android.launcher3.notification;

public class NotificationKeyData {
    /** The notification's key, as StatusBarNotification.getKey() gives it. */
    public final String notificationKey;

    public NotificationKeyData(String notificationKey) {
        this.notificationKey = notificationKey;
    }
}
