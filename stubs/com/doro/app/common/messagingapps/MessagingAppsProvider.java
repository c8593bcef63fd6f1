package com.doro.app.common.messagingapps;

import com.android.launcher3.LauncherProvider;

/**
 * Stand-in for another app's provider of messaging apps: a SQLite table of package names and
 * their visibility. Not in the manifest: tests and the start register it.
 */
public class MessagingAppsProvider extends LauncherProvider {
    public static final String AUTHORITY = "com.doro.app.common.messagingapps.MessagingAppsProvider";

    public MessagingAppsProvider() {
        super("messagingapps.db", "CREATE TABLE messagingapps (package_name TEXT, visibility INTEGER)");
    }
}
