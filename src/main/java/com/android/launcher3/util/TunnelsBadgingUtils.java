/*
 * Routes notification badges between launcher entries for one messaging package. Notifications
 * from that package with either of two ids are pointed at its set activity. Badges from the
 * provider's visible messaging apps, the one seeded package and the default SMS app are also
 * copied onto its view activity. getBadgeInfo and processNotificationData apply the same id rule,
 * the first to a live notification and the second to a stored notification key.
 */
package com.android.launcher3.util;

import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.LauncherApplication;
import com.android.launcher3.badge.BadgeInfo;
import com.android.launcher3.notification.NotificationKeyData;

import java.util.ArrayList;
import java.util.List;

public class TunnelsBadgingUtils {
  /**
   * Content provider listing messaging apps; only its rows with visibility 1 are read.
   */
  private static final Uri MESSAGING_APPS_CONTENT_URI =
      Uri.parse("content://com.doro.app.common.messagingapps.MessagingAppsProvider/messagingapps");

  /**
   * Packages whose badges are copied whatever the provider returns; the static block fills it
   * once, and later reads go through a copy.
   */
  private static final List<String> viewBadgeApps = new ArrayList<>();

  static {
    viewBadgeApps.add("com.google.android.dialer");
  }

  // Returns a badge pointing at the set activity for tunnel message or call notifications, else null
  public static BadgeInfo getBadgeInfo(PackageUserKey packageKey, StatusBarNotification sbn) {
    if ("com.doro.app.tunnels".equals(packageKey.mPackageName)) {
      int notificationID = sbn.getId();
      if (20204242 == notificationID
          || 20200838 == notificationID) {
        // The caller's key is changed in place, so anything else holding this key now points at
        // the set activity too.
        packageKey.setActivityName("com.doro.apps.set.SetLauncherActivity");
        return new BadgeInfo(packageKey);
      }
    }
    return null;
  }

  /**
   * Returns an empty list, or one key for the view activity under the same user when the package
   * is listed or is the default SMS app. The provider is queried on every call, and a null cursor
   * leaves only the seeded package.
   */
  public static List<PackageUserKey> getKeysForBadgeDuplication(
      String packageName, UserHandle user) {
    List<PackageUserKey> duplicateKeysList = new ArrayList<>();
    // Provider rows are added to a copy, so the static list does not grow from one call to the
    // next.
    final List<String> viewPackageNameList = new ArrayList<>(viewBadgeApps);

    try (Cursor cursor =
        LauncherApplication.getInstance()
            .getContentResolver()
            .query(MESSAGING_APPS_CONTENT_URI, new String[] {"*"}, "visibility=?", new String[]{"1"}, null)) {
      while (cursor != null && cursor.moveToNext()) {
        viewPackageNameList.add(
            cursor.getString(cursor.getColumnIndex("package_name")));
      }
    }

    if (viewPackageNameList.contains(packageName)
        || packageName.equals(
            Telephony.Sms.getDefaultSmsPackage(LauncherApplication.getInstance()))) {
      duplicateKeysList.add(
          new PackageUserKey(
              "com.doro.app.tunnels",
              "com.doro.apps.view.ViewLauncherActivity",
              user));
    }

    return duplicateKeysList;
  }


  public static void processNotificationData(PackageUserKey packageKey, NotificationKeyData notificationKeyData) {
    if ("com.doro.app.tunnels".equals(packageKey.mPackageName)) {
      // The key is split on "|" and its third field is parsed as the id, so the key must have at
      // least three fields with an integer in the third.
      String[] fragments = notificationKeyData.notificationKey.split("\\|");
      int notificationID = Integer.parseInt(fragments[2]);
      if (20204242 == notificationID
              || 20200838 == notificationID) {
        packageKey.setActivityName("com.doro.apps.set.SetLauncherActivity");
      }

    }
  }
}
