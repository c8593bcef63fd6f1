/*
 * Adds a launch intent and the current icon to an item. Only the intent is stored, as the URI
 * string that the model parses back with Intent.parseUri.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An item that launches an app and shows its icon.
 */
public class ItemInfoWithIcon extends ItemInfo {
    public Intent intent;
    public Bitmap iconBitmap;
    /** True while iconBitmap is only the placeholder shown until the full icon is loaded. */
    public boolean usingLowResIcon;

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // intent must be set before writing; the icon is not stored.
        values.put("intent", intent.toUri(0));
    }
}
