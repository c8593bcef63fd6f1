/*
 * Serves both as a runnable start of the launcher and as the helper the other tests call to
 * prepare the host. installApp registers launchable activities with the shadow package manager.
 * setUpHost installs the three APPS and registers the two providers. titles collects icon texts
 * from any view tree. Tests call setUpHost before building DoroLauncher, so the app list and
 * providers are in place when the launcher loads.
 */
package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.b.b.BackupContract;
import c.b.b.BackupProvider;

import com.doro.app.common.messagingapps.MessagingAppsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a start: installs three apps, registers the other apps' providers, runs the
 * launcher to resumed, prints what its screen holds and writes target/launcher.png.
 * Run with: mvn -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    /**
     * Package names only: installApp gives each one the activity <package>.MainActivity and the
     * label after the last dot, so these show as mail, maps and music.
     */
    public static final String[] APPS = {"com.example.mail", "com.example.maps", "com.example.music"};

    /** Installs a launchable activity labelled as its package's last part, and returns it. */
    public static ComponentName installApp(String packageName) {
        return installApp(packageName, packageName + ".MainActivity");
    }

    /** Installs a launchable activity of the given class, labelled as its package's last part. */
    public static ComponentName installApp(String packageName, String activityName) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = activityName;
        // For example, com.example.mail gives mail; a name with no dot keeps the whole name, since
        // lastIndexOf returns -1.
        activity.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        ComponentName component = new ComponentName(packageName, activity.name);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
        // The MAIN action plus LAUNCHER category filter is what lets the launcher's app queries
        // find this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Installs the three apps and registers the providers of the other apps. */
    public static void setUpHost() {
        for (String app : APPS) {
            installApp(app);
        }
        // Registers the providers under their authorities, so resolver calls from the launcher and
        // the tests reach them.
        Robolectric.setupContentProvider(BackupProvider.class, BackupContract.AUTHORITY);
        Robolectric.setupContentProvider(MessagingAppsProvider.class, MessagingAppsProvider.AUTHORITY);
    }

    /** The titles of the icons in the view's tree. */
    public static List<String> titles(View view) {
        List<String> titles = new ArrayList<>();
        // An icon is a leaf: its text is taken and its children are not searched.
        if (view instanceof BubbleTextView) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles.addAll(titles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return titles;
    }

    @Test
    public void start() throws Exception {
        setUpHost();
        DoroLauncher launcher = Robolectric.buildActivity(DoroLauncher.class).setup().get();
        // Idles the main looper so work posted during setup has run before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Workspace workspace = launcher.getWorkspace();
        for (CellLayout page : workspace.mWorkspaceScreens) {
            System.out.println("page " + workspace.getIdForScreen(page) + ": " + titles(page));
        }
        System.out.println("hotseat: " + titles(launcher.getHotseat()));
        System.out.println("all apps: " + launcher.getAppsView().getAppsStore().getApps().size() + " " + titles(launcher.getAppsView()));
        View window = launcher.getWindow().getDecorView();
        // Sized from the decor view after setup; a width or height of 0 would make createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The class runs in NATIVE graphics mode, so this draw produces real pixels.
        window.draw(new Canvas(bitmap));
        // The target directory must exist relative to the working directory, or FileOutputStream
        // throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
