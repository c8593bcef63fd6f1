/*
 * Exposes the platform AsyncTask thread pool as the one executor for background work across the
 * launcher.
 */
package com.android.launcher3;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public final class Utilities {
    /** The pool shared by the launcher's background work. */
    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
