/*
 * Switches the launcher between its home pages and the all-apps list by showing or hiding the
 * launcher's apps view.
 */
package com.android.launcher3;

import android.view.View;

/**
 * Shows the all-apps view over the workspace and hotseat in ALL_APPS, and hides it in NORMAL.
 */
public class LauncherStateManager {
    private final Launcher mLauncher;

    LauncherStateManager(Launcher launcher) {
        mLauncher = launcher;
    }

    public void goToState(LauncherState state) {
        // Any state other than ALL_APPS, NORMAL included, takes the apps view out of layout with
        // GONE.
        mLauncher.getAppsView().setVisibility(state == LauncherState.ALL_APPS ? View.VISIBLE : View.GONE);
    }
}
