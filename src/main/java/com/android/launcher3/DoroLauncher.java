/*
 * Extends the base Launcher activity with extra wiring: it installs a callbacks object whose only
 * real work is starting and cancelling a background task that loads the most-used apps into the
 * all-apps view, registers a package-added receiver, and connects a LauncherClient to both the
 * workspace overlay scroll events and the activity lifecycle. A content observer on the system
 * long-press timeout setting re-applies that timeout to every workspace screen, the hotseat and
 * the all-apps view, and the same refresh also runs on each resume. Incoming intents with two
 * custom actions open the widgets sheet or switch to the all-apps state. The receiver, observer
 * and client set up in onCreate are released in onDestroy.
 */
package com.android.launcher3;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import c.c.a.d.b.a.LauncherClient;
import c.c.a.d.b.a.LauncherClientCallbacks;

import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.analytics.AppInstalledReceiver;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.LongPressTimeoutUtils;
import com.android.launcher3.util.UsageStatsUtils;
import com.android.launcher3.widget.WidgetsFullSheet;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DoroLauncher extends Launcher {

    /**
     * Set only by the launcher overlay's setOverlayCallbacks; both scroll paths in onCreate call
     * onScrollChanged on it.
     */
    private LauncherOverlayCallbacks mLauncherOverlayCallbacks;
    private AppInstalledReceiver mAppInstalledReceiver;
    private LauncherClient mLauncherClient;
    private ContentObserver mLongPressTimeoutContentObserver;
    /**
     * Latest predicted-apps task, kept so the callbacks' onDestroy can cancel it; each
     * loadPredictedApps call replaces it.
     */
    private LoadPredictedAppsTask mLoadPredictedAppsTask;

    /**
     * Inner, not static, so it can reach the outer activity's task field and all-apps view; every
     * hook is empty except onDestroy and loadPredictedApps, and startSearch and handleBackPressed
     * report false.
     */
    public class DoroLauncherCallbacks implements LauncherCallbacks {
        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData) {
            return false;
        }

        @Override
        public boolean handleBackPressed() {
            return false;
        }

        @Override
        public void bindAllApplications(ArrayList<AppInfo> apps) {
        }

        @Override
        public void onLauncherProviderChange() {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {
        }

        @Override
        public void onDestroy() {
            // Only a task not already cancelled is cancelled; passing true lets a doInBackground
            // that is already running be interrupted.
            if (mLoadPredictedAppsTask != null && !mLoadPredictedAppsTask.isCancelled()) {
                mLoadPredictedAppsTask.cancel(true);
            }
        }

        @Override
        public void onTrimMemory(int level) {
        }

        @Override
        public void onHomeIntent(boolean internalStateHandled) {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void loadPredictedApps() {
            DoroLauncher.this.mLoadPredictedAppsTask = new LoadPredictedAppsTask(DoroLauncher.this.mAppsView);
            // Runs on the shared thread pool rather than AsyncTask's default serial executor, and
            // passes the per-row predicted-app count as the single parameter, so a row of 4 slots
            // arrives as numApps[0] == 4.
            DoroLauncher.this.mLoadPredictedAppsTask.executeOnExecutor(Utilities.THREAD_POOL_EXECUTOR, DoroLauncher.this.mAppsView.getNumPredictedAppsPerRow());
        }

        @Override
        public void onAttachedToWindow() {
        }

        @Override
        public void onDetachedFromWindow() {
        }
    }

    /**
     * Static with only a weak reference, so a pending task holds neither the activity nor the
     * all-apps view once they are gone.
     */
    static class LoadPredictedAppsTask extends AsyncTask<Integer, Void, List<ComponentKey>> {
        private WeakReference<AllAppsContainerView> appsView;

        LoadPredictedAppsTask(AllAppsContainerView appsView) {
            this.appsView = new WeakReference<>(appsView);
        }

        protected List<ComponentKey> doInBackground(Integer... numApps) {
            // A task cancelled before it starts skips the usage query; a cancelled AsyncTask
            // reports to onCancelled rather than onPostExecute.
            if (!isCancelled()) {
                return UsageStatsUtils.getMostUsedApps(LauncherApplication.getInstance(), numApps[0]);
            }
            return null;
        }

        protected void onPostExecute(List<ComponentKey> componentKeys) {
            // Runs on the main thread; the result is dropped when the query gave null or the view
            // has already been collected.
            if (componentKeys != null && this.appsView.get() != null) {
                this.appsView.get().setPredictedApps(componentKeys);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed right after super.onCreate, so the base class's own onCreate runs before these
        // callbacks exist.
        setLauncherCallbacks(new DoroLauncherCallbacks());
        // The launching intent is checked here because onNewIntent only sees intents delivered
        // while the activity already exists.
        checkForWidgetIntent(getIntent());
        mAppInstalledReceiver = new AppInstalledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so without this data scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        registerReceiver(mAppInstalledReceiver, filter);
        mLauncherClient = new LauncherClient(this, new LauncherClientCallbacks() {
            public void onOverlayScrollChanged(float progress) {
                DoroLauncher.this.mLauncherOverlayCallbacks.onScrollChanged(progress);
            }

            public void onServiceStateChanged(boolean overlayAttached, boolean hotwordActive) {
            }
        }, new LauncherClient.ClientOptions(true, false, false));
        // Workspace overlay scroll events are forwarded to the client, and scroll progress is also
        // mirrored to the callbacks the workspace supplies through setOverlayCallbacks.
        setLauncherOverlay(new Launcher.LauncherOverlay() {
            public void onScrollChange(float progress, boolean rtl) {
                DoroLauncher.this.mLauncherClient.onScroll(progress);
                DoroLauncher.this.mLauncherOverlayCallbacks.onScrollChanged(progress);
            }

            public void onScrollInteractionBegin() {
                DoroLauncher.this.mLauncherClient.onScrollInteractionBegin();
            }

            public void onScrollInteractionEnd() {
                DoroLauncher.this.mLauncherClient.onScrollInteractionEnd();
            }

            public void setOverlayCallbacks(LauncherOverlayCallbacks callbacks) {
                DoroLauncher.this.mLauncherOverlayCallbacks = callbacks;
            }
        });
        // The Handler created here on the main thread makes onChange run on it, where touching
        // views is allowed.
        this.mLongPressTimeoutContentObserver = new ContentObserver(new Handler()) {
            public boolean deliverSelfNotifications() {
                return false;
            }

            public void onChange(boolean selfChange) {
                // Routes the one-argument form into the two-argument one so both variants trigger
                // the same refresh.
                onChange(selfChange, null);
            }

            public void onChange(boolean selfChange, Uri uri) {
                DoroLauncher.this.updateLongPressTimeoutForAllViews();
            }
        };
        // notifyForDescendants is false, so only this exact setting URI triggers the observer.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LONG_PRESS_TIMEOUT), false, this.mLongPressTimeoutContentObserver);
    }

    protected void onResume() {
        super.onResume();
        // The timeout is refreshed on each resume as well as on observer notifications.
        updateLongPressTimeoutForAllViews();
        this.mLauncherClient.onResume();
    }

    protected void onStart() {
        super.onStart();
        this.mLauncherClient.onStart();
    }

    protected void onStop() {
        // Teardown calls reach the client before the base class, while onStart and onResume reach
        // it after the base class.
        this.mLauncherClient.onStop();
        super.onStop();
    }

    protected void onPause() {
        this.mLauncherClient.onPause();
        super.onPause();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mLauncherClient.attachToWindow();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mLauncherClient.detachFromWindow();
    }

    protected void onNewIntent(Intent intent) {
        checkForWidgetIntent(intent);
        checkForOpenAllAppsIntent(intent);
        // A home intent arriving while the workspace reports its overlay as shown asks the client
        // to show the overlay again.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && this.mWorkspace.mOverlayShown) {
            this.mLauncherClient.showOverlay(true);
        }
        super.onNewIntent(intent);
    }

    public void onDestroy() {
        // The null check and reset keep a second pass from unregistering the receiver again, which
        // would throw IllegalArgumentException.
        if (this.mAppInstalledReceiver != null) {
            unregisterReceiver(this.mAppInstalledReceiver);
            this.mAppInstalledReceiver = null;
        }
        // Observer and client are released before super.onDestroy.
        getContentResolver().unregisterContentObserver(this.mLongPressTimeoutContentObserver);
        this.mLauncherClient.destroy();
        super.onDestroy();
    }

    private void updateLongPressTimeoutForAllViews() {
        // Covers every workspace screen, then the hotseat's layout and the all-apps view.
        for (CellLayout cellLayout : this.mWorkspace.mWorkspaceScreens) {
            LongPressTimeoutUtils.updateLongPressTimeout(cellLayout);
        }
        LongPressTimeoutUtils.updateLongPressTimeout(this.mHotseat.getLayout());
        LongPressTimeoutUtils.updateLongPressTimeout(this.mAppsView);
    }

    private void checkForWidgetIntent(Intent intent) {
        // equals is called on the literal, so an intent with a null action simply does not match.
        if ("com.doro.apps.dorolauncher.ADD_WIDGET".equals(intent.getAction())) {
            WidgetsFullSheet.show(this, true);
        }
    }

    private void checkForOpenAllAppsIntent(Intent intent) {
        if ("com.doro.apps.dorolauncher.OPEN_ALL_APPS".equals(intent.getAction())) {
            // The custom action switches the launcher to the ALL_APPS state through the state
            // manager.
            getStateManager().goToState(LauncherState.ALL_APPS);
        }
    }
}
