/*
 * Ranks apps by how often the user switched into them over the last seven days, with ties broken
 * by foreground time, and returns launch components for the top ones. Each call copies new
 * foreground and background events from the system into a local database, and a stored sync time
 * keeps each event from being fetched twice. The ranking is then built from the database rows, and
 * rows older than the window are pruned. Without usage-stats access the result is always empty.
 */
package com.android.launcher3.util;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteFullException;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UsageStatsUtils {

    private static final String TAG = UsageStatsUtils.class.getName();

    /**
     * Returns at most limit keys, in rank order. A limit of zero or below never equals the list
     * size, so every launchable ranked app is returned.
     */
    public static List<ComponentKey> getMostUsedApps(Context context, final int limit) {

        if (!hasUsageAccess(context)) {
            return Collections.emptyList();
        }

        List<AppUsageEvent> events = new ArrayList<>();
        Map<String, AppUsageInfo> usageInfos = new HashMap<>();

        long now = System.currentTimeMillis();
        // The window is seven days, 604,800,000 ms, before now.
        long from = now - (60 * 60 * 24 * 7 * 1000L);
        long to = now;

        SharedPreferences statsPreferences = context.getSharedPreferences("app_usage_stats", Context.MODE_PRIVATE);

        // Defaults to 0 on the first run, so the max below falls back to the window start.
        long lastSyncTime = statsPreferences.getLong("app_usage_last_sync_time", 0);

        UsageStatsManager usageStatsManager = context.getSystemService(UsageStatsManager.class);
        if (usageStatsManager == null) {
            return Collections.emptyList();
        }

        // Events before the last sync are already stored, so only newer ones are asked for, but
        // never more than seven days back.
        UsageEvents usageEvents = usageStatsManager.queryEvents(Math.max(from, lastSyncTime), now);

        AppUsageDatabase appUsageDatabase = AppUsageDatabase.getDatabase(context);
        AppUsageDao appUsageDao = appUsageDatabase.appUsageDao();
        try {

            appUsageDatabase.runInTransaction(() -> {
                while (usageEvents.hasNextEvent()) {
                    UsageEvents.Event event = new UsageEvents.Event();
                    usageEvents.getNextEvent(event);

                    // Only these two event types are stored, since the pairing below reads only
                    // these.
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND ||
                            event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {

                        AppUsageEvent appUsageEvent = new AppUsageEvent(event);
                        appUsageDao.insertAppUsageEvent(appUsageEvent);

                    }
                }
            });
            // Stored once the events are in the database, so the next call asks the system only
            // for events after this point.
            statsPreferences.edit().putLong("app_usage_last_sync_time", to).apply();
        } catch (SQLiteFullException exception) {
            // When the database is full, this call's events are rolled back and fetched again by
            // the next call, and ranking continues on the rows stored before.
            Log.e(TAG, "Not enough room to update most used apps database!", exception);
        }

        // Entries are keyed by package name, so all activities of one app share a single
        // AppUsageInfo.
        for (AppUsageEvent appUsageEvent : appUsageDao.getAppUsageEventsFrom(from)) {
            events.add(appUsageEvent);

            String key = getEventKey(appUsageEvent);
            if (!usageInfos.containsKey(key)) {
                usageInfos.put(key, new AppUsageInfo(appUsageEvent.getPackageName()));
            }
        }

        // Pruning happens after the read, and the read starts at the same bound, so it does not
        // change this call's ranking.
        appUsageDao.deleteEventsBefore(from);

        // Walks consecutive pairs as a timeline, so it depends on the DAO returning rows in time
        // order. Example: A fg at 0, A bg at 100, B fg at 150, B bg at 400 gives A 100 ms and no
        // launch, and gives B one launch and 250 ms.
        for (int i = 0; i < events.size() - 1; i++) {
            AppUsageEvent current = events.get(i);
            AppUsageEvent next = events.get(i + 1);

            // A launch counts only when a different package comes to the foreground, so moves
            // between activities of one app add nothing, and the first event never counts.
            if (!areSameApp(current, next) && next.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                AppUsageInfo nextUsageInfo = Objects.requireNonNull(usageInfos.get(getEventKey(next)));
                nextUsageInfo.setLaunchCount(nextUsageInfo.getLaunchCount() + 1);
            }

            // Foreground time is added only when the background event has the same class name as
            // the foreground event just before it.
            if (current.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND &&
                    next.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND &&
                    current.getClassName().equals(next.getClassName())) {

                long timeSpentForeground = next.getTimestamp() - current.getTimestamp();

                AppUsageInfo nextUsageInfo = Objects.requireNonNull(usageInfos.get(getEventKey(next)));
                nextUsageInfo.setTimeInForeground(nextUsageInfo.getTimeInForeground() + timeSpentForeground);
            }

        }

        List<AppUsageInfo> usageInfoList = new ArrayList<>(usageInfos.values());

        // Sorts by launch count, highest first; equal counts fall back to more foreground time
        // first.
        Collections.sort(usageInfoList, (o1, o2) -> {
            if (o2.getLaunchCount() == o1.getLaunchCount()) {
                return Long.compare(o2.getTimeInForeground(), o1.getTimeInForeground());
            }

            return Integer.compare(o2.getLaunchCount(), o1.getLaunchCount());
        });

        PackageManager packageManager = context.getPackageManager();

        List<ComponentKey> componentKeys = new ArrayList<>();

        for (AppUsageInfo usageInfo : usageInfoList) {
            // This package is never returned, wherever it ranks.
            if ("com.doro.app.tunnels".equals(usageInfo.getPackageName())) continue;

            Intent app = packageManager.getLaunchIntentForPackage(usageInfo.getPackageName());
            ComponentName componentName = app != null ? app.getComponent() : null;
            // Packages with no launch intent or component are skipped and do not use up the limit.
            if (componentName == null) {
                continue;
            }

            // Keys always use the calling process's user.
            componentKeys.add(new ComponentKey(componentName, Process.myUserHandle()));
            if (componentKeys.size() == limit) {
                break;
            }
        }

        return componentKeys;
    }

    private static String getEventKey(AppUsageEvent appUsageEvent) {
        return appUsageEvent.getPackageName();
    }

    private static boolean areSameApp(AppUsageEvent e1, AppUsageEvent e2) {
        return e1.getPackageName().equals(e2.getPackageName());
    }

    /**
     * Reports whether this app's own uid may read usage stats. A missing package record or
     * AppOpsManager counts as no access.
     */
    private static boolean hasUsageAccess(Context context) {
        boolean granted = false;
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
        if (appOpsManager == null) {
            return false;
        }

        int mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationInfo.uid, applicationInfo.packageName);

        // In default mode the op defers to the permission grant; any other mode counts as access
        // only when it is MODE_ALLOWED.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }

        return granted;
    }

}
