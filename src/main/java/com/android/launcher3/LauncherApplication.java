/*
 * Keeps a static reference to the running Application for code without a Context, such as the
 * predicted-apps task, and while no first_launch flag is stored in its private preferences,
 * records it and sets boot analytics user properties.
 */
package com.android.launcher3;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.launcher3.analytics.AnalyticsUtils;

public class LauncherApplication extends Application {
    private static LauncherApplication INSTANCE;

    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        SharedPreferences prefs = getSharedPreferences("tunnels_prefs", MODE_PRIVATE);
        if (!prefs.contains("first_launch")) {
            prefs.edit().putBoolean("first_launch", true).apply();
            AnalyticsUtils.setBootUserProperties(this);
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static LauncherApplication getInstance() {
        return INSTANCE;
    }
}
