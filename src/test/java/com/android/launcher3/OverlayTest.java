/*
 * Drives the workspace with synthetic touch events and checks the results. On the first page, a
 * rightward drag feeds scroll progress to the overlay client and shows the overlay once completed,
 * while a leftward swipe moves to the next page. The LauncherClient is read from the activity's
 * mLauncherClient field, and its calls list records the lifecycle calls the launcher forwards.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import c.c.a.d.b.a.LauncherClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * Each event is dispatched at y 100 with its down time and event time both set to now. recycle
     * returns it to the MotionEvent pool once the workspace has handled it.
     */
    private static void touch(Workspace workspace, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
        workspace.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragRightOnFirstPageDrivesOverlayClient() {
        ActivityController<DoroLauncher> controller = Robolectric.buildActivity(DoroLauncher.class).setup();
        LauncherClient client = ReflectionHelpers.getField(controller.get(), "mLauncherClient");
        // Setup forwards start and resume, then attach, in that order.
        assertEquals(List.of("start", "resume", "attach"), client.calls);
        // A home intent before the overlay is opened must not show it.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(client.overlayShown);

        Workspace workspace = controller.get().getWorkspace();
        int width = workspace.getWidth();
        touch(workspace, MotionEvent.ACTION_DOWN, 0);
        // Half the width gives progress 0.5, but the workspace does not count the overlay as shown
        // until the drag ends.
        touch(workspace, MotionEvent.ACTION_MOVE, width / 2f);
        assertTrue(client.scrolling);
        assertEquals(0.5f, client.scrollProgress, 0.01f);
        assertFalse(workspace.mOverlayShown);
        touch(workspace, MotionEvent.ACTION_MOVE, width);
        // Ending at the full width completes the scroll at progress 1.
        touch(workspace, MotionEvent.ACTION_UP, width);
        assertEquals(1f, client.scrollProgress, 0f);
        assertFalse(client.scrolling);
        assertTrue(workspace.mOverlayShown);
        // After the completed drag, the next home intent finds the client's overlay shown.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertTrue(client.overlayShown);

        controller.pause().stop().destroy();
        // Indexes 3 to 5 follow the three setup calls.
        assertEquals(List.of("pause", "stop", "destroy"), client.calls.subList(3, 6));
    }

    @Test
    public void swipeLeftMovesToNextPage() {
        ContentValues screen = new ContentValues();
        screen.put("_id", 1);
        // With screen 1 in the table, the workspace has a page after the first to swipe to.
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        Workspace workspace = Robolectric.buildActivity(DoroLauncher.class).setup().get().getWorkspace();
        // Starts 10 pixels from the right edge and ends 10 from the left, pulling the content
        // left.
        touch(workspace, MotionEvent.ACTION_DOWN, workspace.getWidth() - 10);
        touch(workspace, MotionEvent.ACTION_MOVE, 10);
        touch(workspace, MotionEvent.ACTION_UP, 10);
        // Page index 1 is the page after the first.
        assertEquals(1, workspace.getCurrentPage());
    }
}
