/*
 * Tracks the distinct notification keys behind one package-user badge. The count is the number of
 * keys added and not yet removed.
 */
package com.android.launcher3.badge;

import com.android.launcher3.notification.NotificationKeyData;
import com.android.launcher3.util.PackageUserKey;

import java.util.HashSet;

/**
 * The notifications counted in one badge, by key.
 */
public class BadgeInfo {
    private final PackageUserKey mPackageUserKey;
    private final HashSet<String> mNotificationKeys = new HashSet<>();

    public BadgeInfo(PackageUserKey packageUserKey) {
        mPackageUserKey = packageUserKey;
    }

    public PackageUserKey getPackageUserKey() {
        return mPackageUserKey;
    }

    public void addNotificationKey(NotificationKeyData keyData) {
        // The keys are held in a set, so posting the same notification twice counts once, and
        // removing a key that is absent changes nothing.
        mNotificationKeys.add(keyData.notificationKey);
    }

    public void removeNotificationKey(NotificationKeyData keyData) {
        mNotificationKeys.remove(keyData.notificationKey);
    }

    public int getNotificationCount() {
        return mNotificationKeys.size();
    }
}
