/*
 * Keeps one model and one icon cache for the application context, created on the first request.
 * getInstance builds a new pair, replacing the old model and cache, whenever it is called with a
 * different application context. getInstanceNoCreate never creates one.
 */
package com.android.launcher3;

import android.content.Context;

/**
 * The launcher's model and icon cache, one per application.
 */
public class LauncherAppState {
    private static LauncherAppState INSTANCE;

    private final Context mContext;
    private final LauncherModel mModel;
    private final IconCache mIconCache;

    private LauncherAppState(Context context) {
        mContext = context;
        mModel = new LauncherModel(this);
        mIconCache = new IconCache(context);
    }

    public static LauncherAppState getInstance(Context context) {
        // Compares by identity with the application context rather than the caller's, so all
        // activities of one app share an instance.
        if (INSTANCE == null || INSTANCE.mContext != context.getApplicationContext()) {
            INSTANCE = new LauncherAppState(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /** Returns the instance, or null when nothing has created it yet. */
    public static LauncherAppState getInstanceNoCreate() {
        return INSTANCE;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }
}
