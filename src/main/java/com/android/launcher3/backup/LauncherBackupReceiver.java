/*
 * Copies the launcher's home-screen layout into a separate backup store and copies it back again.
 * A backup reads every workspace screen row and favorite row through a ContentResolver, stamps
 * each copy with a backup id and the backup timestamp, and inserts the copies in one batch against
 * BackupContract.AUTHORITY. A restore picks the backup with the largest modified value, deletes
 * the launcher's screens and favorites, inserts the saved rows in one batch against
 * LauncherProvider.AUTHORITY, and then asks a running LauncherModel to reload. The class keeps no
 * state between calls and reports each outcome only through the callback it is given.
 */
package com.android.launcher3.backup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import c.b.a.a.BackupReceiver;

import c.b.b.BackupContract;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is meant to handle backup and restore requests.
 *
 * How backup works:
 *  - A new row is created in c.b.b.BackupContract.Backups
 *  - All Workspaces are copied from Launchers LauncherSettings to BackupContract.Workspaces
 *  - Then all Favorites/hotseat apps are copied from LauncherSettings to BackupContract.Favorites
 *
 * How restore works:
 *  - Clear current workspaces and hotseat using LauncherSettings
 *  - Get the workspaces from the most recent backup
 *  - Copy each workspace to the LauncherSettings.Workspaces location
 *  - Copy each favorite/hotseat app to the LauncherSettings.Favorites
 *  - Reload the Launcher Model
 *
 * Error handling:
 *  - The copy/delete operations are applied as a single batch
 *  - The callback receives the result of the backup or restore
 *
 */
public final class LauncherBackupReceiver extends BackupReceiver {

    /**
     * Log tag made from the fully qualified class name; all error logs below use it.
     */
    private static final String TAG = LauncherBackupReceiver.class.getName();

    // Returns the id of the backup for this timestamp, creating the backup if needed
    private Long createNewBackup(Context context, long modified) {
        // Check if a backup exists for this timestamp
        Long existingBackupId = getBackupIdForTimestamp(context, modified);
        // Reusing the existing row makes a repeated backup with the same timestamp return the same
        // id rather than insert a second Backups row; for example, two calls with modified = 1000
        // both yield id 1000.
        if (existingBackupId != null) {
            return existingBackupId;
        }
        // Create a new backup
        Uri uri = BackupContract.Backups.CONTENT_URI;
        // The new row stores the timestamp twice, as modified and as _id, so
        // getBackupIdForTimestamp and getLastBackup can find it by modified while the favorites
        // and screens refer to it by that same number.
        ContentValues values = new ContentValues();
        values.put("modified", modified);
        // The timestamp is also used as the backup id
        values.put("_id", modified);
        // The id is read back from the URI the provider returns for the inserted row, not taken
        // from the timestamp directly, so it reflects whatever id the provider actually assigned.
        return ContentUris.parseId(context.getContentResolver().insert(uri, values));
    }

    /**
     * Turns each favorite row read from the launcher into one insert on BackupContract.Favorites;
     * an empty launcher gives an empty list, and the batch then holds only the screen inserts.
     */
    private ArrayList<ContentProviderOperation> getBackupFavoritesOperations(Context context, long backupId, long modified) {
        ArrayList<ContentProviderOperation> result = new ArrayList<>();
        // Copy all favorites from the Launchers DB into the backup
        List<ContentValues> favorites = getFavoritesFromLauncher(context, backupId, modified);
        for (ContentValues v : favorites) {
            ContentProviderOperation cpo = ContentProviderOperation.newInsert(BackupContract.Favorites.CONTENT_URI)
                    .withValues(v)
                    .build();
            result.add(cpo);
        }
        return result;
    }

    /**
     * Looks up a Backups row whose modified column equals the given timestamp and returns its _id,
     * or null when there is no match or the query returns no cursor; only the first matching row
     * is read.
     */
    private Long getBackupIdForTimestamp(Context context, long modified) {
        Uri uri = BackupContract.Backups.CONTENT_URI;
        String[] projection = {"_id"};
        String selection = "modified=?";
        String[] selectionArgs = {String.valueOf(modified)};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndex("_id"));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds one insert on BackupContract.Workspaces per launcher screen; doBackup puts these
     * ahead of the favorite inserts in the same batch.
     */
    private ArrayList<ContentProviderOperation> getBackupWorkspacesOperations(Context context, long backupId, long modified) {
        ArrayList<ContentProviderOperation> result = new ArrayList<>();
        // Copy all workspace screens from the Launchers DB into the backup
        List<ContentValues> workspaces = getWorkspacesFromLauncher(context, backupId, modified);
        for (ContentValues v : workspaces) {
            ContentProviderOperation cpo = ContentProviderOperation.newInsert(BackupContract.Workspaces.CONTENT_URI)
                    .withValues(v)
                    .build();
            result.add(cpo);
        }
        return result;
    }

    /**
     * These two deletes carry no selection, so they remove every launcher favorite and every
     * workspace screen; doRestore places them first so the inserts that follow start from empty
     * tables.
     */
    private ArrayList<ContentProviderOperation> getClearLauncherBackupOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentProviderOperation deleteFavoritesOp = ContentProviderOperation.newDelete(LauncherSettings.Favorites.CONTENT_URI).build();
        ContentProviderOperation deleteWorkspacesOp = ContentProviderOperation.newDelete(LauncherSettings.WorkspaceScreens.CONTENT_URI).build();
        ops.add(deleteFavoritesOp);
        ops.add(deleteWorkspacesOp);
        return ops;
    }

    /**
     * Reads every saved favorite whose backupId matches and rebuilds each as launcher-ready
     * values, keeping the original _id, screen and cell values; the backupId column is not copied,
     * so the rows fit the launcher table. The restored value is the one rewritten field: a row
     * with itemType 4 and restored 0 comes out with restored 1, while a row with itemType 1 and
     * restored 0 keeps 0. A null cursor or no matching rows gives an empty list.
     */
    private List<ContentValues> getFavoritesFromBackup(Context context, long backupId) {
        ContentResolver resolver = context.getContentResolver();
        List<ContentValues> favorites = new ArrayList<>();
        // Get the backed up favorites for this backup
        Uri uri = BackupContract.Favorites.CONTENT_URI;
        String[] projection = {
                "_id",
                "title",
                "intent",
                "container",
                "screen",
                "cellX",
                "cellY",
                "spanX",
                "spanY",
                "itemType",
                "appWidgetId",
                "iconPackage",
                "iconResource",
                "icon",
                "appWidgetProvider",
                "modified",
                "restored",
                "profileId",
                "rank",
                "options",
        };
        String selection = "backupId=?";
        String[] selectionArgs = { String.valueOf(backupId) };
        // The query is filtered only by backupId and has no sort order, so rows come back in
        // whatever order the provider returns them.
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ContentValues row = new ContentValues();
                    row.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
                    row.put("title", cursor.getString(cursor.getColumnIndex("title")));
                    row.put("intent", cursor.getString(cursor.getColumnIndex("intent")));
                    row.put("container", cursor.getInt(cursor.getColumnIndex("container")));
                    row.put("screen", cursor.getInt(cursor.getColumnIndex("screen")));
                    row.put("cellX", cursor.getInt(cursor.getColumnIndex("cellX")));
                    row.put("cellY", cursor.getInt(cursor.getColumnIndex("cellY")));
                    row.put("spanX", cursor.getInt(cursor.getColumnIndex("spanX")));
                    row.put("spanY", cursor.getInt(cursor.getColumnIndex("spanY")));
                    row.put("itemType", cursor.getInt(cursor.getColumnIndex("itemType")));
                    row.put("appWidgetId", cursor.getInt(cursor.getColumnIndex("appWidgetId")));
                    row.put("iconPackage", cursor.getString(cursor.getColumnIndex("iconPackage")));
                    row.put("iconResource", cursor.getString(cursor.getColumnIndex("iconResource")));
                    // The icon is copied as a raw blob, so saved icon bytes travel unchanged
                    // through backup and restore.
                    row.put("icon", cursor.getBlob(cursor.getColumnIndex("icon")));
                    row.put("appWidgetProvider", cursor.getString(cursor.getColumnIndex("appWidgetProvider")));
                    row.put("modified", cursor.getLong(cursor.getColumnIndex("modified")));
                    // Items of type 4 are always flagged as restored
                    row.put("restored", cursor.getInt(cursor.getColumnIndex("itemType")) == 4 ? 1L : cursor.getLong(cursor.getColumnIndex("restored")));
                    row.put("profileId", cursor.getInt(cursor.getColumnIndex("profileId")));
                    row.put("rank", cursor.getInt(cursor.getColumnIndex("rank")));
                    row.put("options", cursor.getInt(cursor.getColumnIndex("options")));
                    favorites.add(row);
                }
            } finally {
                cursor.close();
            }
        }
        return favorites;
    }

    /**
     * Reads all favorites from the launcher provider with no selection, so every container,
     * including the hotseat, is copied. Each row keeps its launcher _id and gains the backupId and
     * the backup timestamp, which is how getFavoritesFromBackup later finds the rows for one
     * backup.
     */
    private List<ContentValues> getFavoritesFromLauncher(Context context, long backupId, long modified) {
        ContentResolver resolver = context.getContentResolver();
        List<ContentValues> favorites = new ArrayList<>();
        // Get the current favorites from LauncherSettings
        Cursor cursor = resolver.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {
                        "_id",
                        "title",
                        "intent",
                        "container",
                        "screen",
                        "cellX",
                        "cellY",
                        "spanX",
                        "spanY",
                        "itemType",
                        "appWidgetId",
                        "iconPackage",
                        "iconResource",
                        "icon",
                        "appWidgetProvider",
                        "modified",
                        "restored",
                        "profileId",
                        "rank",
                        "options"
                },
                null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ContentValues row = new ContentValues();
                    row.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
                    row.put("title", cursor.getString(cursor.getColumnIndex("title")));
                    row.put("intent", cursor.getString(cursor.getColumnIndex("intent")));
                    row.put("container", cursor.getInt(cursor.getColumnIndex("container")));
                    row.put("screen", cursor.getInt(cursor.getColumnIndex("screen")));
                    row.put("cellX", cursor.getInt(cursor.getColumnIndex("cellX")));
                    row.put("cellY", cursor.getInt(cursor.getColumnIndex("cellY")));
                    row.put("spanX", cursor.getInt(cursor.getColumnIndex("spanX")));
                    row.put("spanY", cursor.getInt(cursor.getColumnIndex("spanY")));
                    row.put("itemType", cursor.getInt(cursor.getColumnIndex("itemType")));
                    row.put("appWidgetId", cursor.getInt(cursor.getColumnIndex("appWidgetId")));
                    row.put("iconPackage", cursor.getString(cursor.getColumnIndex("iconPackage")));
                    row.put("iconResource", cursor.getString(cursor.getColumnIndex("iconResource")));
                    row.put("icon", cursor.getBlob(cursor.getColumnIndex("icon")));
                    row.put("appWidgetProvider", cursor.getString(cursor.getColumnIndex("appWidgetProvider")));
                    // The launcher's own modified value is replaced by the backup timestamp, so
                    // every row in one backup shares the same modified value.
                    row.put("modified", modified);
                    row.put("restored", cursor.getLong(cursor.getColumnIndex("restored")));
                    row.put("profileId", cursor.getInt(cursor.getColumnIndex("profileId")));
                    row.put("rank", cursor.getInt(cursor.getColumnIndex("rank")));
                    row.put("options", cursor.getInt(cursor.getColumnIndex("options")));
                    // This column links the copy to its Backups row; getFavoritesFromBackup
                    // filters on it during restore.
                    row.put("backupId", backupId);
                    favorites.add(row);
                }
            } finally {
                cursor.close();
            }
        }
        return favorites;
    }

    /**
     * Returns the _id of the backup with the greatest modified value, or null when the table is
     * empty or no cursor comes back.
     */
    private Long getLastBackup(Context context) {
        Uri uri = BackupContract.Backups.CONTENT_URI;
        String[] projection = {"_id"};
        String selection = null;
        String[] selectionArgs = null;
        // LIMIT 1 is appended to the ORDER BY text, so at most one row is asked for; moveToFirst
        // below reads only the first row in any case.
        String sortOrder = "modified DESC LIMIT 1";
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndex("_id"));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Wraps each saved favorite in an insert on the launcher's favorites URI; doRestore adds these
     * after the screen inserts.
     */
    private ArrayList<ContentProviderOperation> getRestoreFavoritesOperations(Context context, long backupId) {
        ArrayList<ContentProviderOperation> result = new ArrayList<>();
        // Insert all backed up favorites into the Launchers DB
        List<ContentValues> favorites = getFavoritesFromBackup(context, backupId);
        for (ContentValues v : favorites) {
            ContentProviderOperation cpo = ContentProviderOperation.newInsert(LauncherSettings.Favorites.CONTENT_URI)
                    .withValues(v)
                    .build();
            result.add(cpo);
        }
        return result;
    }

    /**
     * Wraps each saved screen in an insert on the launcher's WorkspaceScreens URI, keeping the
     * saved _id so the screen ids match those current when the backup was taken.
     */
    private ArrayList<ContentProviderOperation> getRestoreWorkspacesOperations(Context context, long backupId) {
        ArrayList<ContentProviderOperation> result = new ArrayList<>();
        // Insert all backed up workspace screens into the Launchers DB
        List<ContentValues> workspaces = getWorkspacesFromBackup(context, backupId);
        for (ContentValues v : workspaces) {
            ContentProviderOperation cpo = ContentProviderOperation.newInsert(LauncherSettings.WorkspaceScreens.CONTENT_URI)
                    .withValues(v)
                    .build();
            result.add(cpo);
        }
        return result;
    }

    /**
     * Reads only _id and modified for the screens saved under the given backupId; a null cursor or
     * no match yields an empty list, and the restore then recreates no screens.
     */
    private List<ContentValues> getWorkspacesFromBackup(Context context, long backupId) {
        ContentResolver resolver = context.getContentResolver();
        List<ContentValues> screens = new ArrayList<>();
        // Get the backed up workspace screens for this backup
        Uri uri = BackupContract.Workspaces.CONTENT_URI;
        String[] projection = {
                "_id",
                "modified",
        };
        String selection = "backupId=?";
        String[] selectionArgs = { String.valueOf(backupId) };
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ContentValues row = new ContentValues();
                    row.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
                    row.put("modified", cursor.getLong(cursor.getColumnIndex("modified")));
                    screens.add(row);
                }
            } finally {
                cursor.close();
            }
        }
        return screens;
    }

    /**
     * The modified column is queried but never read; each copy takes the backup timestamp and
     * backupId instead, so a screen's saved modified value is the time of the backup.
     */
    private List<ContentValues> getWorkspacesFromLauncher(Context context, long backupId, long modified) {
        ContentResolver resolver = context.getContentResolver();
        List<ContentValues> screens = new ArrayList<>();
        // Get the current workspace screens from LauncherSettings
        Cursor cursor = resolver.query(LauncherSettings.WorkspaceScreens.CONTENT_URI,
                new String[] {
                        "_id",
                        "modified",
                },
                null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ContentValues row = new ContentValues();
                    row.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
                    row.put("backupId", backupId);
                    row.put("modified", modified);
                    screens.add(row);
                }
            } finally {
                cursor.close();
            }
        }
        return screens;
    }

    /**
     * Takes a snapshot labelled with the given timestamp: it finds or creates the Backups row,
     * copies screens and then favorites in one batch, and calls back with 3 once the batch is
     * applied or with 4 on each failure path shown here.
     */
    @Override
    public void doBackup(Context context, long modified,
                         Function1<? super Integer, Unit> callback) {
        // A null context ends the call at once with callback value 4; nothing is read or written.
        if (context == null) {
            callback.invoke(4);
            return;
        }
        try {
            Long backupId = createNewBackup(context, modified);
            // createNewBackup returns a Long, so this check catches a missing id before it is
            // unboxed in the calls below.
            if (backupId == null) {
                callback.invoke(4);
                return;
            }
            // Persist the workspace and favorites data
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.addAll(getBackupWorkspacesOperations(context, backupId,  modified));
            ops.addAll(getBackupFavoritesOperations(context, backupId, modified));
            // If the batch throws, the Backups row made by createNewBackup is still present,
            // because it was inserted before the batch began.
            context.getContentResolver().applyBatch(BackupContract.AUTHORITY, ops);
            callback.invoke(3);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Backup failed", e);
            callback.invoke(4);
        } catch (RemoteException e) {
            Log.e(TAG, "Backup failed remotely", e);
            callback.invoke(4);
        }
    }

    /**
     * Replaces the launcher layout with the most recent backup found by getLastBackup. The batch
     * order is fixed: the deletes must come first, or they would also remove the rows just
     * inserted. On success the model is reloaded and the callback gets 3; each failure path shown
     * here logs and gives 4.
     */
    @Override
    public void doRestore(Context context, long lastBackup,
                          Function1<? super Integer, Unit> callback) {
        if (context == null) {
            Log.e(TAG, "Restore failed - null context");
            callback.invoke(4);
            return;
        }
        try {
            Long backupId = getLastBackup(context);
            // With no backups the method stops before building any operations, so the current
            // layout is left untouched.
            if (backupId == null) {
                Log.e(TAG, "Restore failed - null backup id");
                callback.invoke(4);
                return;
            }
            // First, we need to clear any existing workspaces and favorites from LauncherSettings
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // These deletes go into the same list as the inserts, so the clear and the refill are
            // sent to the provider in one applyBatch call; if the backup has no rows, the batch
            // only deletes.
            ops.addAll(getClearLauncherBackupOperations());
            // Add all new workspaces screen operations
            ops.addAll(getRestoreWorkspacesOperations(context, backupId));
            // Add all new favorite add data operations
            ops.addAll(getRestoreFavoritesOperations(context, backupId));
            // Finally, write all of the ops
            context.getContentResolver().applyBatch(LauncherProvider.AUTHORITY, ops);
            // Now we need to reload the launcher data
            LauncherAppState app = LauncherAppState.getInstanceNoCreate();
            // getInstanceNoCreate does not create the app state; when none exists yet, or it has
            // no model, the reload is skipped and the rows written above are still reported with
            // callback 3.
            if (app != null) {
                LauncherModel model = app.getModel();
                if (model != null) {
                    // Forcing a reload makes the running launcher reread the rows written by the
                    // batch instead of showing its cached layout.
                    model.forceReload();
                }
            }
            callback.invoke(3);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Restore failed", e);
            callback.invoke(4);
        } catch (RemoteException e) {
            Log.e(TAG, "Restore failed remotely", e);
            callback.invoke(4);
        }
    }
}
