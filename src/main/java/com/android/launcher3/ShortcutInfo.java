/*
 * An app item whose item type is set to application on creation, so it is written as one.
 */
package com.android.launcher3;

/**
 * An app placed on the workspace, the hotseat or in a folder.
 */
public class ShortcutInfo extends ItemInfoWithIcon {
    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }
}
