/*
 * Turns a listed app into a new home-screen shortcut that shares its title, launch intent and
 * icon, with no row id or cell set yet.
 */
package com.android.launcher3;

/**
 * A launchable app as listed in all apps.
 */
public class AppInfo extends ItemInfoWithIcon {

    /** Returns a new home-screen item that launches this app, not yet written. */
    public ShortcutInfo makeShortcut() {
        ShortcutInfo shortcut = new ShortcutInfo();
        shortcut.title = title;
        shortcut.intent = intent;
        shortcut.iconBitmap = iconBitmap;
        // Keeps the placeholder flag, so a view bound to the shortcut still asks for the full
        // icon.
        shortcut.usingLowResIcon = usingLowResIcon;
        return shortcut;
    }
}
