/*
 * Starts the launcher against a seeded favorites table and checks what the home page, the hotseat
 * and the all-apps list show, and that tapping a hotseat icon starts its activity. It also checks
 * which analytics user properties the app records. The analytics checks read the userProperties
 * list kept by the FirebaseAnalytics instance, in the order the properties were set.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.launcher3.analytics.AnalyticsUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Writes one application favorite at cell (1, 0). Its intent names
     * com.example.<app>.MainActivity, the same activity LauncherStart.installApp registers for
     * that package.
     */
    private void addFavorite(String app, long container, long screen) {
        ContentValues values = new ContentValues();
        values.put("title", app);
        values.put("intent", new Intent().setClassName("com.example." + app, "com.example." + app + ".MainActivity").toUri(0));
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", 1);
        values.put("cellY", 0);
        values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        mContext.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }

    @Test
    public void showsFavoritesAndAllAppsAndStartsTappedApp() {
        LauncherStart.setUpHost();
        ContentValues screen = new ContentValues();
        screen.put("_id", 1);
        mContext.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        // Screen 1 matches the screen row inserted above. Maps goes to the hotseat, so page 1
        // holds only mail.
        addFavorite("mail", LauncherSettings.Favorites.CONTAINER_DESKTOP, 1);
        addFavorite("maps", LauncherSettings.Favorites.CONTAINER_HOTSEAT, 1);

        DoroLauncher launcher = Robolectric.buildActivity(DoroLauncher.class).setup().get();
        Workspace workspace = launcher.getWorkspace();
        // Page 1 plus the extra empty page the workspace adds after it.
        assertEquals(2, workspace.mWorkspaceScreens.size());
        CellLayout page = workspace.mWorkspaceScreens.get(0);
        assertEquals(1, workspace.getIdForScreen(page));
        assertEquals(List.of("mail"), LauncherStart.titles(page));
        assertEquals(Workspace.EXTRA_EMPTY_SCREEN_ID, workspace.getIdForScreen(workspace.mWorkspaceScreens.get(1)));
        assertEquals(List.of("maps"), LauncherStart.titles(launcher.getHotseat()));
        // All apps lists every installed launchable app, including music, which has no favorite.
        assertEquals(List.of("mail", "maps", "music"), LauncherStart.titles(launcher.getAppsView()));

        // The hotseat layout holds only the maps icon, so child 0 is the one clicked.
        launcher.getHotseat().getLayout().getChildAt(0).performClick();
        assertEquals("com.example.maps.MainActivity", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchSendsBootPropertiesOnce() {
        // This test does no setup of its own, so the three properties come from the application's
        // start alone.
        List<String> properties = FirebaseAnalytics.getInstance(mContext).userProperties;
        assertEquals(3, properties.size());
        assertEquals("first_boot", properties.get(0).split("=")[0]);
        assertEquals("language=" + java.util.Locale.getDefault().getLanguage(), properties.get(1));
        assertEquals("platform", properties.get(2).split("=")[0]);

        ((LauncherApplication) mContext).onCreate();
        // Only the first_boot count is checked after a second onCreate and a direct call, so a
        // repeated first_boot entry is what would fail here.
        AnalyticsUtils.setBootUserProperties(mContext);
        assertEquals(1, properties.stream().filter(p -> p.startsWith("first_boot=")).count());
    }

    @Test
    public void addedPackageIsSentAsUserProperty() {
        Robolectric.buildActivity(DoroLauncher.class).setup();
        mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3, because the three boot properties are recorded first.
        assertEquals("app_installed=com.example.added",
                FirebaseAnalytics.getInstance(mContext).userProperties.get(3));
    }
}
