/*
 * Keys bound apps by component and the current user, so ComponentKey lookups find them and getApps
 * returns them in binding order.
 */
package com.android.launcher3.allapps;

import android.os.Process;

import com.android.launcher3.AppInfo;
import com.android.launcher3.util.ComponentKey;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The launchable apps, in the order they were bound, by component.
 */
public class AllAppsStore {
    private final LinkedHashMap<ComponentKey, AppInfo> mComponentToAppMap = new LinkedHashMap<>();

    public Collection<AppInfo> getApps() {
        return mComponentToAppMap.values();
    }

    public AppInfo getApp(ComponentKey key) {
        return mComponentToAppMap.get(key);
    }

    void setApps(List<AppInfo> apps) {
        // Replaces the whole set. An app whose component was already seen overwrites the earlier
        // entry but keeps that entry's position.
        mComponentToAppMap.clear();
        for (AppInfo app : apps) {
            mComponentToAppMap.put(new ComponentKey(app.intent.getComponent(), Process.myUserHandle()), app);
        }
    }
}
