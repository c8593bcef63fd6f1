/*
 * Checks how the launcher answers its ADD_WIDGET and OPEN_ALL_APPS intents, both at creation and
 * as new intents to a running activity. Widget providers are registered with the shadow
 * AppWidgetManager. sheetLabels reads the open widgets sheet off the top of the drag layer.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.widget.WidgetsFullSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherIntentsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Registers a provider in the com.example.widgets package whose class name and label are both
     * the given text.
     */
    private void addWidget(String label) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.widgets", label);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = "com.example.widgets";
        info.providerInfo.nonLocalizedLabel = label;
        shadowOf(AppWidgetManager.getInstance(mContext)).addInstalledProvider(info);
    }

    /** The labels on the sheet on top of the launcher, or null when none is open. */
    private static List<String> sheetLabels(Launcher launcher) {
        FrameLayout dragLayer = launcher.getDragLayer();
        // Only the last child is examined, since a sheet opened later is added on top. With no
        // children the index is -1, getChildAt returns null and the method returns null.
        View top = dragLayer.getChildAt(dragLayer.getChildCount() - 1);
        if (!(top instanceof WidgetsFullSheet)) {
            return null;
        }
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < ((WidgetsFullSheet) top).getChildCount(); i++) {
            // Each direct child of the sheet is cast to TextView, so any other child type throws
            // ClassCastException.
            labels.add(((TextView) ((WidgetsFullSheet) top).getChildAt(i)).getText().toString());
        }
        return labels;
    }

    @Test
    public void addWidgetIntentShowsWidgetsSheet() {
        addWidget("Clock");
        addWidget("Weather");
        Intent addWidget = new Intent("com.doro.apps.dorolauncher.ADD_WIDGET");
        ActivityController<DoroLauncher> controller = Robolectric.buildActivity(DoroLauncher.class, addWidget).setup();
        // The labels come back in registration order.
        assertEquals(List.of("Clock", "Weather"), sheetLabels(controller.get()));

        // Back closes the sheet, and a later ADD_WIDGET delivered through onNewIntent must reopen
        // it.
        controller.get().onBackPressed();
        assertEquals(null, sheetLabels(controller.get()));
        controller.newIntent(addWidget);
        assertEquals(List.of("Clock", "Weather"), sheetLabels(controller.get()));
    }

    @Test
    public void openAllAppsIntentShowsAllAppsUntilHome() {
        ActivityController<DoroLauncher> controller = Robolectric.buildActivity(DoroLauncher.class).setup();
        View appsView = controller.get().getAppsView();
        // Right after setup the all-apps view is not on screen.
        assertFalse(appsView.isShown());
        controller.newIntent(new Intent("com.doro.apps.dorolauncher.OPEN_ALL_APPS"));
        assertEquals(View.VISIBLE, appsView.getVisibility());
        // A plain ACTION_MAIN new intent takes the view from VISIBLE to GONE.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(View.GONE, appsView.getVisibility());
    }
}
