/*
 * Turns item placements and new pages into content-provider inserts and updates on the favorites
 * and workspace-screens tables, through the context's resolver. Callers pass the target container,
 * page and cell, and the item carries its own id between calls.
 */
package com.android.launcher3;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

/**
 * Writes home-screen items and pages to the launcher's provider.
 */
public class ModelWriter {
    private final Context mContext;

    ModelWriter(Context context) {
        mContext = context;
    }

    /** Places the item; one with no id is inserted and gets the new row's id, else it is updated. */
    public void addOrMoveItemInDatabase(ItemInfo item, long container, long screenId, int cellX, int cellY) {
        // The placement fields are set before onAddToDatabase, so the values written include the
        // new position.
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        ContentResolver resolver = mContext.getContentResolver();
        // An id of -1 marks an item that was never written. After the insert the item holds the
        // row id, so a second call on the same item updates the row instead of inserting again.
        if (item.id == -1) {
            item.id = ContentUris.parseId(resolver.insert(LauncherSettings.Favorites.CONTENT_URI, values));
        } else {
            resolver.update(LauncherSettings.Favorites.CONTENT_URI, values, "_id=?", new String[] {String.valueOf(item.id)});
        }
    }

    /** Writes a new workspace page and returns its id. */
    long addScreen() {
        ContentValues values = new ContentValues();
        // Only the time of writing is stored. The row id, parsed from the returned URI, becomes
        // the page's screen id.
        values.put("modified", System.currentTimeMillis());
        return ContentUris.parseId(mContext.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values));
    }
}
