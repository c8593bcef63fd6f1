/*
 * Builds a white vertical list of widget provider labels and attaches it to the launcher's drag
 * layer. show is the only way to create one.
 */
package com.android.launcher3.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.Launcher;

/**
 * A sheet over the launcher listing the installed widgets by label; back closes it.
 */
public class WidgetsFullSheet extends LinearLayout {

    private WidgetsFullSheet(Launcher launcher) {
        super(launcher);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the sheet are consumed instead of reaching the views beneath it.
        setClickable(true);
    }

    public static WidgetsFullSheet show(Launcher launcher, boolean animate) {
        WidgetsFullSheet sheet = new WidgetsFullSheet(launcher);
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(launcher).getInstalledProviders()) {
            TextView label = new TextView(launcher);
            label.setText(info.loadLabel(launcher.getPackageManager()));
            label.setTextColor(Color.BLACK);
            // The padding is given in raw pixels, so it is not scaled for screen density.
            label.setPadding(32, 32, 32, 32);
            sheet.addView(label);
        }
        launcher.getDragLayer().addView(sheet);
        return sheet;
    }
}
