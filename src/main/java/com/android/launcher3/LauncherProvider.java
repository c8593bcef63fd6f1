/*
 * Serves the launcher's SQLite database through a content provider whose first URI path segment
 * names the table. One set of query, insert, update and delete methods therefore covers both
 * favorites and workspaceScreens. The database is opened lazily through SQLiteOpenHelper at
 * version 1, and the create statements given to the constructor run when the file is first
 * created. A subclass can pass another file name and other tables. Selections and sort orders go
 * straight through to SQLite.
 */
package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The launcher's SQLite tables, one per path of the content URI: favorites and workspaceScreens.
 */
public class LauncherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.doro.app.dorolauncher.settings";
    /** The favorites columns after _id. */
    public static final String FAVORITES_COLUMNS = "title TEXT, intent TEXT, container INTEGER,"
            + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER,"
            + " itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1, iconPackage TEXT,"
            + " iconResource TEXT, icon BLOB, appWidgetProvider TEXT, modified INTEGER NOT NULL DEFAULT 0,"
            + " restored INTEGER NOT NULL DEFAULT 0, profileId INTEGER DEFAULT 0,"
            + " rank INTEGER NOT NULL DEFAULT 0, options INTEGER NOT NULL DEFAULT 0";

    private final String mDatabaseName;
    private final String[] mCreateStatements;
    private SQLiteOpenHelper mOpenHelper;

    public LauncherProvider() {
        // The default tables: favorites with the shared columns, and workspaceScreens holding an
        // id and a modified time.
        this("launcher.db", "CREATE TABLE favorites (_id INTEGER PRIMARY KEY, " + FAVORITES_COLUMNS + ")",
                "CREATE TABLE workspaceScreens (_id INTEGER PRIMARY KEY, modified INTEGER NOT NULL DEFAULT 0)");
    }

    protected LauncherProvider(String databaseName, String... createStatements) {
        mDatabaseName = databaseName;
        mCreateStatements = createStatements;
    }

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the file. The first getReadableDatabase or
        // getWritableDatabase call does, and it runs onCreate then if the file is new.
        mOpenHelper = new SQLiteOpenHelper(getContext(), mDatabaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Statements run in the order they were given.
                for (String sql : mCreateStatements) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Passes no grouping or having clause.
        return mOpenHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLite's insert returns -1 on failure, which is reported as null; otherwise the new row
        // id is appended to the request URI.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row of the table.
        return mOpenHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a null selection changes every row.
        return mOpenHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
