/*
 * Robolectric tests that drive the launcher activity with synthetic touches on its grids, the
 * long-press dialog and the app list screen that dialog starts. Each test then checks the views
 * and the favorites provider rows. Helpers press a cell, open the list from a dialog choice, tap a
 * list row and query favorites. The main looper is idled by hand, so posted work runs only when a
 * test says.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.views.ApplicationListActivity;
import com.doro.app.dorolauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddToHomeScreenTest {
    /**
     * The application's resolver, which the launcher also uses, so the rows it writes are visible
     * to the favorites queries.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static void press(CellLayout layout, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, at the given pixel point with no meta
        // state. The event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Long-presses the layout's cell, picks the choice and returns the list screen it opens. */
    private static ApplicationListActivity openAppList(Launcher launcher, CellLayout layout, int cellX, int choice) {
        // A column is the layout width over 5 in the hotseat and over 4 on a page. Adding 5 pixels
        // keeps the touch inside the cell: a 400-wide page and cell 2 give x = 205.
        int x = layout.getWidth() / (layout == launcher.getHotseat().getLayout() ? 5 : 4) * cellX + 5;
        press(layout, MotionEvent.ACTION_DOWN, x, 5);
        // Two seconds of looper time lets the long press fire, so the dialog is up before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        press(layout, MotionEvent.ACTION_UP, x, 5);
        // The choice is the dialog item index: the tests use 0 to add one app and 1 to build a
        // folder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        // The click starts the list screen, and its intent is replayed into a fresh activity that
        // is fully set up.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ApplicationListActivity.class, intent).setup().get();
    }

    private static void tapApp(ApplicationListActivity list, int position) {
        RecyclerView apps = list.findViewById(R.id.recycler_applications);
        apps.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles so whatever the click posted runs before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor favorites(String selection) {
        // Rows are ordered by _id, which is insertion order. The tests read columns by this
        // projection: 1 title, 2 container, 3 screen, 4 cellX.
        return mResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"_id", "title", "container", "screen", "cellX", "itemType"}, selection, null, "_id");
    }

    @Test
    public void longPressWaitsForSystemTimeout() {
        // With a 1500 ms timeout, nothing shows at 1000 ms and the dialog shows at 1500.
        Settings.Secure.putInt(mResolver, "long_press_timeout", 1500);
        Launcher launcher = Robolectric.buildActivity(DoroLauncher.class).setup().get();
        CellLayout page = launcher.getWorkspace().mWorkspaceScreens.get(0);
        press(page, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        // Lifting the finger ends the first press before the setting changes.
        press(page, MotionEvent.ACTION_UP, 5, 5);

        Settings.Secure.putInt(mResolver, "long_press_timeout", 800);
        // Notifying the setting's URI checks that the running launcher picks up the new 800 ms
        // value without being restarted.
        mResolver.notifyChange(Settings.Secure.getUriFor("long_press_timeout"), null);
        shadowOf(Looper.getMainLooper()).idle();
        press(page, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        // At 799 ms the latest dialog is still the first one; at 800 a new one appears.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tappedAppIsAddedToPressedCellOrHotseat() {
        LauncherStart.setUpHost();
        Launcher launcher = Robolectric.buildActivity(DoroLauncher.class).setup().get();
        Workspace workspace = launcher.getWorkspace();
        CellLayout page = workspace.mWorkspaceScreens.get(0);
        // Long-presses cell 2 of the first page, picks the first dialog choice and taps list row
        // 1.
        tapApp(openAppList(launcher, page, 2, 0), 1);
        long screenId = workspace.getIdForScreen(page);
        // Adding to the page commits it: the page gets a stored id and a new extra empty page
        // follows it.
        assertTrue(screenId > 0);
        assertEquals(Workspace.EXTRA_EMPTY_SCREEN_ID, workspace.getIdForScreen(workspace.mWorkspaceScreens.get(1)));
        assertEquals(List.of("maps"), LauncherStart.titles(page));
        // The item lands in the pressed column.
        assertEquals(2, ((ItemInfo) page.getChildAt(0).getTag()).cellX);

        // Hotseat cell 3, then list row 2.
        tapApp(openAppList(launcher, launcher.getHotseat().getLayout(), 3, 0), 2);
        assertEquals(List.of("music"), LauncherStart.titles(launcher.getHotseat()));
        try (Cursor c = favorites(null)) {
            c.moveToNext();
            assertEquals("maps", c.getString(1));
            assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, c.getLong(2));
            // The maps row was written first, and its screen matches the committed page's id.
            assertEquals(screenId, c.getLong(3));
            c.moveToNext();
            assertEquals("music", c.getString(1));
            assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT, c.getLong(2));
            // The hotseat item's cellX is the pressed cell.
            assertEquals(3, c.getInt(4));
        }
    }

    @Test
    public void checkedAppsBecomeNamedFolder() {
        LauncherStart.setUpHost();
        Launcher launcher = Robolectric.buildActivity(DoroLauncher.class).setup().get();
        CellLayout page = launcher.getWorkspace().mWorkspaceScreens.get(0);
        // Choice 1 opens the list in folder mode, where a tap checks an app instead of adding it.
        ApplicationListActivity list = openAppList(launcher, page, 1, 1);
        Button create = list.findViewById(R.id.button_create_folder);
        tapApp(list, 0);
        // One checked app is not enough to create a folder, and a second one enables the button.
        assertFalse(create.isEnabled());
        tapApp(list, 2);
        assertTrue(create.isEnabled());
        create.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog)).setText("Games");
        // The name dialog's positive button creates the folder under the typed name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the folder shows on the page, and its apps are not placed there separately.
        assertEquals(List.of("Games"), LauncherStart.titles(page));
        try (Cursor c = favorites("itemType = " + LauncherSettings.Favorites.ITEM_TYPE_FOLDER)) {
            c.moveToNext();
            assertEquals("Games", c.getString(1));
            // Items inside the folder have its _id as container: mail from row 0 and music from
            // row 2, in _id order.
            try (Cursor contents = favorites("container = " + c.getLong(0))) {
                assertEquals(2, contents.getCount());
                contents.moveToNext();
                assertEquals("mail", contents.getString(1));
                contents.moveToNext();
                assertEquals("music", contents.getString(1));
            }
        }
    }

    @Test
    public void lateIconStaysWithItsApp() throws Exception {
        LauncherStart.setUpHost();
        Launcher launcher = Robolectric.buildActivity(DoroLauncher.class).setup().get();
        ApplicationListActivity list = openAppList(launcher, launcher.getWorkspace().mWorkspaceScreens.get(0), 0, 0);
        // Copies the bound apps, so later changes to the store do not shift this list.
        List<AppInfo> apps = List.copyOf(launcher.getAppsView().getAppsStore().getApps());
        // Waits until no app is still on a low-res icon, so the icon work started by setup is
        // finished.
        waitForIcons(apps);
        RecyclerView recycler = list.findViewById(R.id.recycler_applications);
        // One row holder, bound twice, behaves like a recycled row.
        RecyclerView.ViewHolder row = recycler.getAdapter().createViewHolder(recycler, 0);
        // Only mail is marked low-res, so only its icon is still to be filled when row 0 is first
        // bound.
        apps.forEach(app -> app.usingLowResIcon = "mail".contentEquals(app.title));
        recycler.getAdapter().bindViewHolder(row, 0);
        // The maps bitmap is captured before the row is rebound to row 1.
        Bitmap maps = apps.stream().filter(app -> "maps".contentEquals(app.title)).findFirst().get().iconBitmap;
        recycler.getAdapter().bindViewHolder(row, 1);
        // Waiting lets mail's late icon arrive. The row must still show the maps bitmap, not
        // mail's.
        waitForIcons(apps);
        ImageView icon = row.itemView.findViewById(R.id.icon_app);
        assertSame(maps, ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    private static void waitForIcons(List<AppInfo> apps) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each time
        // so results posted back get handled. It returns quietly if icons are still low-res.
        for (int i = 0; i < 500 && apps.stream().anyMatch(app -> app.usingLowResIcon); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
