/*
 * Rebuilds the launcher's contents in forceReload. It reads screen ids from workspaceScreens in id
 * order, items from favorites in rank order, and launchable activities from the package manager
 * sorted by title. Folder rows become FolderInfo and intent rows become ShortcutInfo. Shortcuts
 * inside a folder are attached to it after the scan, and everything else is bound to the workspace
 * or hotseat. Icons start as the cache's placeholder. The launcher is held weakly and must be set
 * with initialize before reloads do anything, and all the work runs on the calling thread.
 */
package com.android.launcher3;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.util.LongSparseArray;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Reads the home screen from the launcher's provider and the launchable apps from the package
 * manager, and binds them to the running launcher.
 */
public class LauncherModel {
    private final LauncherAppState mApp;
    /**
     * Weak, so the model, which lives as long as the app state, does not keep a destroyed launcher
     * alive.
     */
    private WeakReference<Launcher> mLauncher = new WeakReference<>(null);

    LauncherModel(LauncherAppState app) {
        mApp = app;
    }

    /** Sets the launcher that loads bind to. */
    void initialize(Launcher launcher) {
        mLauncher = new WeakReference<>(launcher);
    }

    public Launcher getLauncher() {
        return mLauncher.get();
    }

    /** Reads pages, favorites and apps again and binds them to the running launcher, if any. */
    public void forceReload() {
        Launcher launcher = mLauncher.get();
        // There is no launcher yet, or it has been collected, so there is nothing to bind to.
        if (launcher == null) {
            return;
        }
        ContentResolver resolver = launcher.getContentResolver();
        ArrayList<Long> screens = new ArrayList<>();
        // Sorting by id makes the pages appear in id order.
        try (Cursor c = resolver.query(LauncherSettings.WorkspaceScreens.CONTENT_URI, new String[] {"_id"}, null, null, "_id")) {
            while (c.moveToNext()) {
                screens.add(c.getLong(0));
            }
        }
        ArrayList<ItemInfo> workspaceItems = new ArrayList<>();
        LongSparseArray<FolderInfo> folders = new LongSparseArray<>();
        ArrayList<ShortcutInfo> folderContents = new ArrayList<>();
        // Sorting by rank makes folder members append in rank order.
        try (Cursor c = resolver.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"_id", "itemType", "container", "screen", "cellX", "cellY", "rank", "title", "intent"},
                null, null, "rank")) {
            while (c.moveToNext()) {
                // Column indices follow the projection above: 0 is _id and 8 is intent.
                String intent = c.getString(8);
                ItemInfo item;
                if (c.getInt(1) == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                    FolderInfo folder = new FolderInfo();
                    // Keyed by row id, so folder members can find the folder through their
                    // container.
                    folders.put(c.getLong(0), folder);
                    item = folder;
                } else if (intent != null) {
                    ShortcutInfo shortcut = new ShortcutInfo();
                    try {
                        shortcut.intent = Intent.parseUri(intent, 0);
                    } catch (URISyntaxException e) {
                        // A row whose intent can't be parsed is skipped entirely.
                        continue;
                    }
                    mApp.getIconCache().useLowResIcon(shortcut);
                    item = shortcut;
                } else {
                    // A non-folder row without an intent is skipped.
                    continue;
                }
                item.id = c.getLong(0);
                item.container = c.getLong(2);
                item.screenId = c.getLong(3);
                item.cellX = c.getInt(4);
                item.cellY = c.getInt(5);
                item.rank = c.getInt(6);
                item.title = c.getString(7);
                // A positive container is a folder's row id, so the item is kept aside for that
                // folder; containers at or below zero are bound directly.
                if (item.container > 0) {
                    folderContents.add((ShortcutInfo) item);
                } else {
                    workspaceItems.add(item);
                }
            }
        }
        for (ShortcutInfo shortcut : folderContents) {
            // A member whose folder row was not read is dropped.
            FolderInfo folder = folders.get(shortcut.container);
            if (folder != null) {
                folder.contents.add(shortcut);
            }
        }
        // Folder members are left out of this list; their folders carry them in contents.
        launcher.bindWorkspace(screens, workspaceItems);
        launcher.bindAllApplications(loadAllApps(launcher.getPackageManager()));
    }

    private ArrayList<AppInfo> loadAllApps(PackageManager pm) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            AppInfo app = new AppInfo();
            app.title = ri.loadLabel(pm);
            // The explicit class pins the launch to that activity. The flags open it in its own
            // task, resetting the task if needed.
            app.intent = new Intent(main).setClassName(ri.activityInfo.packageName, ri.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mApp.getIconCache().useLowResIcon(app);
            apps.add(app);
        }
        // Case-insensitive order: "camera" sorts before "Clock".
        apps.sort(Comparator.comparing(app -> app.title.toString().toLowerCase()));
        return apps;
    }
}
