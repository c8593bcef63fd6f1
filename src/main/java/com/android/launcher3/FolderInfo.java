/*
 * Keeps a folder's apps in insertion order and gives each newly added app the next rank.
 */
package com.android.launcher3;

import java.util.ArrayList;

/**
 * A folder of apps on the home screen.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<ShortcutInfo> contents = new ArrayList<>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    /** Appends the item, ranked after the folder's other apps. */
    public void add(ShortcutInfo item, boolean animate) {
        // The rank equals the index the item lands at: a folder holding two apps gives the third
        // rank 2.
        item.rank = contents.size();
        contents.add(item);
    }
}
