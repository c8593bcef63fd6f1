/*
 * Checks that the backup and restore broadcasts copy the launcher's favorites and screens into the
 * backup provider and back again. seed() writes two screens and four favorites before every test.
 * send() delivers an action stamped with time 5000 and returns the result code. dump() turns any
 * table into comma-joined rows ordered by _id, so whole tables compare as lists. The restore test
 * edits the favorites after a backup and expects the restore to undo every edit, both in the
 * database and on a launcher that was already running.
 */
package com.android.launcher3;

import static c.b.a.a.BackupReceiver.ACTION_BACKUP;
import static c.b.a.a.BackupReceiver.ACTION_RESTORE;
import static c.b.a.a.BackupReceiver.EXTRA_TIMESTAMP;
import static com.android.launcher3.LauncherSettings.Favorites.CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import c.b.b.BackupContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private static final Uri SCREENS = LauncherSettings.WorkspaceScreens.CONTENT_URI;
    /**
     * The columns compared between the live favorites and their backed-up copies; the backup rows
     * also carry backupId and modified, which are checked on their own.
     */
    private static final String[] COLS = {"_id", "title", "intent", "container", "screen", "cellX", "cellY", "itemType"};
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /** Pages 1 and 2; Maps in the hotseat; on page 2 a folder holding Mail and Music. */
    @Before
    public void seed() {
        // Installs the mail, maps and music apps and registers the backup provider the backup
        // writes to; the favorites below need those installed components for their intents.
        LauncherStart.setUpHost();
        resolver.insert(SCREENS, values("_id", 1));
        resolver.insert(SCREENS, values("_id", 2));
        favorite(1, "Maps", -101, 0, 0, "com.example.maps");
        // Mail and Music name container 2, which is this folder's _id, so this row is what holds
        // them.
        favorite(2, "Folder", -100, 2, 1, null);
        favorite(3, "Mail", 2, 0, 0, "com.example.mail");
        favorite(4, "Music", 2, 0, 1, "com.example.music");
    }

    @Test
    public void backup() {
        assertEquals(3, send(ACTION_BACKUP));
        // The backup row's _id and modified time both equal the 5000 timestamp sent, and every
        // copied row below carries that same id as backupId.
        assertEquals(List.of("5000,5000"), dump(BackupContract.Backups.CONTENT_URI, "_id", "modified"));
        assertEquals(dump(CONTENT_URI, COLS), dump(BackupContract.Favorites.CONTENT_URI, COLS));
        assertEquals(Collections.nCopies(4, "5000,5000"), dump(BackupContract.Favorites.CONTENT_URI, "backupId", "modified"));
        assertEquals(List.of("1,5000,5000", "2,5000,5000"), dump(BackupContract.Workspaces.CONTENT_URI, "_id", "backupId", "modified"));
    }

    @Test
    public void restore() {
        List<String> backedUp = dump(CONTENT_URI, COLS);
        assertEquals(3, send(ACTION_BACKUP));
        // Three edits the restore must undo: the folder moves to page 1, Maps leaves its container
        // for page 2, and Music is deleted.
        resolver.update(CONTENT_URI, values("screen", 1), "_id=2", null);
        resolver.update(CONTENT_URI, values("container", -100, "screen", 2), "_id=1", null);
        resolver.delete(CONTENT_URI, "_id=4", null);
        // The launcher is started before the restore, so the page and hotseat checks below show
        // that a running launcher picks up the restored rows.
        DoroLauncher launcher = Robolectric.buildActivity(DoroLauncher.class).setup().get();
        assertEquals(3, send(ACTION_RESTORE));
        assertEquals(backedUp, dump(CONTENT_URI, COLS));
        // Restored screens get the broadcast's timestamp as their modified time.
        assertEquals(List.of("1,5000", "2,5000"), dump(SCREENS, "_id", "modified"));
        Workspace workspace = launcher.getWorkspace();
        List<String> pages = new ArrayList<>();
        for (CellLayout page : workspace.mWorkspaceScreens) {
            pages.add(workspace.getIdForScreen(page) + "" + LauncherStart.titles(page));
        }
        // Page 1 is empty again because the folder is back on page 2, and the workspace's extra
        // empty page comes last.
        assertEquals(List.of("1[]", "2[Folder]", Workspace.EXTRA_EMPTY_SCREEN_ID + "[]"), pages);
        assertEquals(List.of("Maps"), LauncherStart.titles(launcher.getHotseat()));
    }

    @Test
    public void restoreWithoutBackupFails() {
        List<String> favorites = dump(CONTENT_URI), screens = dump(SCREENS);
        // With no backup row, the restore ends with code 4 instead of 3 and leaves both tables as
        // they were.
        assertEquals(4, send(ACTION_RESTORE));
        assertEquals(favorites, dump(CONTENT_URI));
        assertEquals(screens, dump(SCREENS));
    }

    /**
     * Every column except the intent goes through values() as text. A null app gives item type 2
     * and no intent, as for the folder in seed().
     */
    private void favorite(long id, String title, int container, int screen, int cellX, String app) {
        ContentValues v = values("_id", id, "title", title, "container", container, "screen", screen,
                "cellX", cellX, "cellY", 0, "itemType", app == null ? 2 : 0);
        // The intent is put here rather than through values(), because String.valueOf would store
        // a null intent as the text "null".
        v.put("intent", app == null ? null : new Intent(Intent.ACTION_MAIN).setComponent(LauncherStart.installApp(app)).toUri(0));
        resolver.insert(CONTENT_URI, v);
    }

    /**
     * Takes alternating column names and values and stores each value as its String.valueOf text,
     * so values("_id", 1) stores "1". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return v;
    }

    /** Sends the action as an ordered broadcast at time 5000; returns the final result code. */
    private int send(String action) {
        // Stays -1 if the final receiver never runs, so an undelivered broadcast shows up as a
        // mismatched code.
        int[] code = {-1};
        // Limiting the intent to this package sends it only to the app's own receivers. The final
        // receiver reads the code the chain left, which starts from 0.
        context.sendOrderedBroadcast(new Intent(action).setPackage(context.getPackageName())
                .putExtra(EXTRA_TIMESTAMP, 5000L), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                code[0] = getResultCode();
            }
        }, null, 0, null, null);
        // Ordered broadcasts are delivered on the main looper, so it must be idled before code[0]
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    /** Rows by _id, the columns (all if none given) joined by commas. */
    private List<String> dump(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Sorting by _id gives a stable order, so two dumps compare element by element.
        try (Cursor c = resolver.query(uri, columns, null, null, "_id")) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // A null column comes back as null and String.join writes it as "null", so the
                    // folder's missing intent still compares equal between tables.
                    row[i] = c.getString(i);
                }
                rows.add(String.join(",", row));
            }
        }
        return rows;
    }
}
