/*
 * Declares the hooks a launcher variant supplies for lifecycle, search, back, app-binding, memory,
 * permission and result events. The launcher shown calls loadPredictedApps on each resume,
 * bindAllApplications after each reload and onDestroy when it is destroyed, and only once a
 * variant has been set.
 */
package com.android.launcher3;

import android.content.Intent;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Hooks through which a launcher variant joins the launcher's lifecycle.
 */
public interface LauncherCallbacks {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onStart();

    void onStop();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData);

    boolean handleBackPressed();

    /**
     * Receives the same list the all-apps view shows, sorted by lowercase title.
     */
    void bindAllApplications(ArrayList<AppInfo> apps);

    void onLauncherProviderChange();

    void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args);

    void onDestroy();

    void onTrimMemory(int level);

    void onHomeIntent(boolean internalStateHandled);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void loadPredictedApps();

    void onAttachedToWindow();

    void onDetachedFromWindow();
}
