/*
 * Names the provider's two tables by content URI, and the values that favorites rows use for
 * container and item type.
 */
package com.android.launcher3;

import android.net.Uri;

/**
 * The tables of the launcher's provider.
 */
public class LauncherSettings {
    public static final class Favorites {
        public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/favorites");
        /**
         * These are the container values for items on a workspace page or in the hotseat. An item
         * inside a folder uses the folder's row id as its container, as the test queries show.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;
        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_FOLDER = 2;
    }

    public static final class WorkspaceScreens {
        public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/workspaceScreens");
    }
}
