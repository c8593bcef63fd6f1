/*
 * Holds one home-screen item as a row of the favorites table and writes it back as content values.
 * A value of -1 marks a container, screen or cell that is not set yet.
 */
package com.android.launcher3;

import android.content.ContentValues;

/**
 * An item of the home screen as stored in the favorites table.
 */
public class ItemInfo {
    /** The row id, -1 until the item is written. */
    public long id = -1;
    public int itemType;
    public long container = -1;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int rank;
    public CharSequence title;

    /** Writes the columns of this item into values. */
    public void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        // Every item fills exactly one cell.
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("rank", rank);
        // A null title is stored as SQL NULL.
        values.put("title", title == null ? null : title.toString());
        // Stamped at write time, so every write refreshes this column.
        values.put("modified", System.currentTimeMillis());
    }
}
