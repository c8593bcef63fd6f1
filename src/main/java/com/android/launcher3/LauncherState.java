/*
 * The two states that LauncherStateManager switches between: the home pages, or the all-apps list.
 */
package com.android.launcher3;

public enum LauncherState {
    NORMAL, ALL_APPS
}
