/*
 * Checks the predicted-apps row at the top of all apps and the usage ranking behind it. use()
 * appends foreground and background events to the shadow UsageStatsManager on a running clock that
 * starts three days before now. setUsageAccess grants or denies the usage-stats app op.
 * launchWithUsage then starts the launcher and waits for its background task. The tests read the
 * row, the AppUsageDatabase contents, or UsageStatsUtils.getMostUsedApps directly, with database
 * calls going through background() so they run off the main thread.
 */
package com.android.launcher3;

import static android.app.usage.UsageEvents.Event.MOVE_TO_BACKGROUND;
import static android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.launcher3.util.AppUsageDao;
import com.android.launcher3.util.AppUsageDatabase;
import com.android.launcher3.util.AppUsageEvent;
import com.android.launcher3.util.UsageStatsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PredictedAppsTest {
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();
    /**
     * Clock for use(); each call moves it forward, so events stay ordered and all fall within the
     * last three days.
     */
    private long time = now - 3 * DAY;

    @Test
    public void predictedRowShowsLaunchedAppsAndDatabaseKeepsOneWeek() throws Exception {
        AppUsageDao dao = AppUsageDatabase.getDatabase(app).appUsageDao();
        // An event eight days old, which the launch must prune, since the database keeps one week.
        AppUsageEvent old = new AppUsageEvent();
        old.packageName = old.className = "com.example.mail";
        old.timestamp = now - 8 * DAY;
        background(() -> { dao.insertAppUsageEvent(old); return null; });
        // Tunnels has the most launches yet is not in the asserted row, and the service has no
        // launchable activity; the remaining apps follow launch count.
        assertEquals(asList("mail", "maps", "music"), predictedTitles(launchWithUsage(AppOpsManager.MODE_ALLOWED)));
        List<AppUsageEvent> kept = background(() -> dao.getAppUsageEventsFrom(0));
        // The 13 uses in launchWithUsage each store a foreground and a background event, 26 in
        // all, and the eight-day-old row is gone.
        assertEquals(26, kept.size());
        assertTrue(kept.stream().allMatch(event -> event.timestamp > now - 7 * DAY));
    }

    @Test
    public void predictedRowIsEmptyWithoutUsageAccess() throws Exception {
        // With the usage-stats op errored, the row shows nothing even though usage events exist.
        assertEquals(asList(), predictedTitles(launchWithUsage(AppOpsManager.MODE_ERRORED)));
    }

    @Test
    public void ranksByLaunchesThenForegroundTimeSkippingUnlaunchableApps() throws Exception {
        LauncherStart.setUpHost();
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // home is not installed; mail's move to Compose and back is not a launch.
        for (String p : new String[] {"home", "maps", "home", "music", "mail", "mail/Compose", "mail", "home", "maps"}) {
            // Launch counts come to maps 2, music 1 and mail 1, since going from mail to its
            // Compose activity stays in the same package. Music's 20 minutes beat mail's 3, so the
            // top two are maps then music.
            use(p, p.equals("music") ? 20 : 1);
        }
        assertEquals(asList("com.example.maps", "com.example.music"), background(() -> UsageStatsUtils.getMostUsedApps(app, 2))
                .stream().map(key -> key.componentName.getPackageName()).collect(Collectors.toList()));
    }

    /** Launches: tunnels 4, mail 3, maps 2 (most time), unlaunchable service 2, music 1; then the launcher, resumed. */
    private DoroLauncher launchWithUsage(int mode) throws Exception {
        LauncherStart.setUpHost();
        LauncherStart.installApp("com.doro.app.tunnels");
        // A package with no activity, so its usage events point at nothing that can be launched.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        shadowOf(app.getPackageManager()).installPackage(service);
        setUsageAccess(mode);
        for (String p : "service tunnels mail tunnels maps tunnels mail tunnels maps service mail music service".split(" ")) {
            // Each maps use spends 10 minutes in the foreground, giving maps the most foreground
            // time.
            use(p, p.equals("maps") ? 10 : 1);
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Runs the launcher's AsyncTasks on this executor, so shutdown and awaitTermination below
        // wait for them before the main looper is idled to deliver their results.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        DoroLauncher launcher = Robolectric.buildActivity(DoroLauncher.class).setup().get();
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static List<String> predictedTitles(DoroLauncher launcher) {
        // The row is the first child of the apps view's first child.
        return LauncherStart.titles(((ViewGroup) launcher.getAppsView().getChildAt(0)).getChildAt(0));
    }

    private void setUsageAccess(int mode) throws Exception {
        // The op is set for this app's own uid and package, the pair a usage-stats check for this
        // app would use.
        int uid = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).uid;
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), mode);
    }

    private void use(String name, int minutes) {
        // Appending /Main supplies a default class: "mail" gives class Main, "mail/Compose" gives
        // class Compose, and the extra Main part is ignored.
        String[] parts = (name + "/Main").split("/");
        // Only "tunnels" gets the other package prefix, matching the tunnels package installed in
        // launchWithUsage.
        String pkg = (parts[0].equals("tunnels") ? "com.doro.app." : "com.example.") + parts[0];
        for (int type : new int[] {MOVE_TO_FOREGROUND, MOVE_TO_BACKGROUND}) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(EventBuilder.buildEvent()
                    .setPackage(pkg).setClass(pkg + "." + parts[1]).setTimeStamp(time).setEventType(type).build());
            // The clock moves after each of the two events, so a use spends its minutes in the
            // foreground and then leaves an equal gap before the next use.
            time += minutes * 60_000L;
        }
    }

    private static <T> T background(Supplier<T> task) throws Exception {
        // Waits at most five seconds and throws TimeoutException rather than hanging the test.
        return CompletableFuture.supplyAsync(task).get(5, TimeUnit.SECONDS);
    }
}
