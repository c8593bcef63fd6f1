/*
 * Hands out one Room database built on the application context, and reuses it while callers pass
 * contexts of the same application.
 */
package com.android.launcher3.util;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's store of usage events, one instance per application.
 */
@Database(entities = {AppUsageEvent.class}, version = 1, exportSchema = false)
public abstract class AppUsageDatabase extends RoomDatabase {
    private static AppUsageDatabase INSTANCE;
    private static Context sContext;

    public abstract AppUsageDao appUsageDao();

    // Synchronized, so two threads cannot each build an instance.
    public static synchronized AppUsageDatabase getDatabase(Context context) {
        // A different application context replaces the instance with a new one built on that
        // context.
        if (INSTANCE == null || sContext != context.getApplicationContext()) {
            sContext = context.getApplicationContext();
            INSTANCE = Room.databaseBuilder(sContext, AppUsageDatabase.class, "app_usage.db").build();
        }
        return INSTANCE;
    }
}
