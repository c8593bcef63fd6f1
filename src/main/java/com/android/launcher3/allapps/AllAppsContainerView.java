/*
 * A scroll view holding two four-column grids stacked vertically, predicted apps above all apps,
 * filled with launcher item views. setApps refreshes the store and the full grid. setPredictedApps
 * resolves its keys through that store, so it can only show apps bound by an earlier setApps.
 */
package com.android.launcher3.allapps;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * All launchable apps in a grid, below a row of predicted apps.
 */
public class AllAppsContainerView extends ScrollView {
    private static final int COLUMNS = 4;

    private final Launcher mLauncher;
    private final AllAppsStore mAppsStore = new AllAppsStore();
    final GridLayout mPredictionRow;
    final GridLayout mAppsGrid;

    public AllAppsContainerView(Launcher launcher) {
        super(launcher);
        mLauncher = launcher;
        setBackgroundColor(0xFF263238);
        LinearLayout content = new LinearLayout(launcher);
        content.setOrientation(LinearLayout.VERTICAL);
        mPredictionRow = new GridLayout(launcher);
        mPredictionRow.setColumnCount(COLUMNS);
        mAppsGrid = new GridLayout(launcher);
        mAppsGrid.setColumnCount(COLUMNS);
        content.addView(mPredictionRow);
        content.addView(mAppsGrid);
        addView(content);
    }

    public AllAppsStore getAppsStore() {
        return mAppsStore;
    }

    /**
     * Equals the grid's column count, so the predictions fill exactly one row.
     */
    public int getNumPredictedAppsPerRow() {
        return COLUMNS;
    }

    public void setApps(List<AppInfo> apps) {
        mAppsStore.setApps(apps);
        showIcons(mAppsGrid, apps);
    }

    /** Shows the apps of the keys, in their order, in the row above all apps; unknown keys are left out. */
    public void setPredictedApps(List<ComponentKey> keys) {
        List<AppInfo> apps = new ArrayList<>();
        for (ComponentKey key : keys) {
            AppInfo app = mAppsStore.getApp(key);
            if (app != null) {
                apps.add(app);
            }
        }
        showIcons(mPredictionRow, apps);
    }

    private void showIcons(GridLayout grid, Collection<AppInfo> apps) {
        // The grid is cleared first, so each call replaces its icons instead of adding to them.
        grid.removeAllViews();
        // Each cell is a quarter of the display width: a 1080-pixel display gives 270 per icon.
        int width = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        for (AppInfo app : apps) {
            grid.addView(mLauncher.createItemView(app), width, LayoutParams.WRAP_CONTENT);
        }
    }
}
