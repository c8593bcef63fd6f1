/*
 * Checks how posted notifications become badges on all-apps icons, and the routing rules in
 * TunnelsBadgingUtils behind them. setUp installs the host apps, sets a default SMS package and
 * registers MESSENGER as a visible messaging app in MessagingAppsProvider. The end-to-end test
 * posts and removes notifications through NotificationListener. It then reads back, through
 * badged(), the class names of the icons that show a badge. routingRules calls the utility methods
 * directly.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherStart.installApp;
import static com.android.launcher3.util.TunnelsBadgingUtils.getBadgeInfo;
import static com.android.launcher3.util.TunnelsBadgingUtils.getKeysForBadgeDuplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.notification.NotificationKeyData;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.TunnelsBadgingUtils;
import com.doro.app.common.messagingapps.MessagingAppsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationBadgesTest {
    private static final String TUNNELS = "com.doro.app.tunnels", MESSENGER = "com.example.messenger";
    private static final String MAIL = LauncherStart.APPS[0];
    /**
     * Two activities of the TUNNELS package. That package's notifications are routed to one of
     * them by id, and notifications of messaging apps are copied onto VIEW.
     */
    private static final String SET = "com.doro.apps.set.SetLauncherActivity", VIEW = "com.doro.apps.view.ViewLauncherActivity";
    private static final UserHandle USER = Process.myUserHandle();

    @Before
    public void setUp() {
        LauncherStart.setUpHost();
        // Makes com.example.sms the default SMS app, which routingRules expects to be copied onto
        // VIEW.
        ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Visibility 1 makes the messenger count as a visible messaging app; routingRules shows
        // that visibility 0 does not.
        addMessagingApp(MESSENGER, 1);
    }

    private static void addMessagingApp(String packageName, int visibility) {
        ContentValues row = new ContentValues();
        row.put("package_name", packageName);
        row.put("visibility", visibility);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://" + MessagingAppsProvider.AUTHORITY + "/messagingapps"), row);
    }

    private static StatusBarNotification sbn(String pkg, int id) {
        // Builds a notification with an empty Notification; only the package, the id and the user
        // vary between tests.
        return new StatusBarNotification(pkg, pkg, id, null, 10001, 0, new Notification(), USER, null, 0);
    }

    private static Set<String> badged(View view) {
        Set<String> badged = new TreeSet<>();
        // An icon counts only when mHasBadge is set. Its class name is read from the intent in its
        // tag, so every icon reached must carry an ItemInfoWithIcon tag with a component.
        if (view instanceof BubbleTextView && ((BubbleTextView) view).mHasBadge) {
            badged.add(((ItemInfoWithIcon) view.getTag()).intent.getComponent().getClassName());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                badged.addAll(badged(((ViewGroup) view).getChildAt(i)));
            }
        }
        return badged;
    }

    @Test
    public void notificationsBadgeTheRoutedIconsUntilRemoved() {
        // Both activities belong to TUNNELS, so one package has two icons for badges to be routed
        // between.
        installApp(TUNNELS, SET);
        installApp(TUNNELS, VIEW);
        installApp(MESSENGER);
        Launcher launcher = Robolectric.buildActivity(DoroLauncher.class).setup().get();
        // Lets the launcher finish loading its apps before notifications arrive.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        View apps = launcher.getAppsView();
        StatusBarNotification tunnels = sbn(TUNNELS, 20204242), call = sbn(TUNNELS, 20200838);
        StatusBarNotification messenger = sbn(MESSENGER, 1), mail = sbn(MAIL, 2);
        String messengerMain = MESSENGER + ".MainActivity";

        listener.onNotificationPosted(tunnels);
        listener.onNotificationPosted(call);
        // Both TUNNELS ids route to SET, so VIEW stays unbadged.
        assertEquals(Set.of(SET), badged(apps));
        listener.onNotificationPosted(messenger);
        // The messenger notification badges its own icon and is also copied onto VIEW.
        assertEquals(Set.of(SET, VIEW, messengerMain), badged(apps));
        listener.onNotificationPosted(mail);
        assertEquals(Set.of(SET, VIEW, messengerMain, MAIL + ".MainActivity"), badged(apps));
        listener.onNotificationRemoved(tunnels);
        listener.onNotificationRemoved(mail);
        // Removing one of the two TUNNELS notifications keeps SET badged, because the call
        // notification still routes there. Mail's badge goes with its only notification.
        assertEquals(Set.of(SET, VIEW, messengerMain), badged(apps));
        listener.onNotificationRemoved(call);
        listener.onNotificationRemoved(messenger);
        // VIEW loses its badge only once the messenger notification, the one copied to it, is
        // gone.
        assertEquals(Set.of(), badged(apps));
    }

    @Test
    public void routingRules() {
        // A TUNNELS id with no route gives no badge info, and a routed id from another package
        // gives none either.
        assertNull(getBadgeInfo(new PackageUserKey(TUNNELS, null, USER), sbn(TUNNELS, 7)));
        assertNull(getBadgeInfo(new PackageUserKey(MESSENGER, null, USER), sbn(MESSENGER, 20200838)));
        assertEquals(SET, getBadgeInfo(new PackageUserKey(TUNNELS, null, USER), sbn(TUNNELS, 20200838)).getPackageUserKey().mActivityName);

        List<PackageUserKey> view = List.of(new PackageUserKey(TUNNELS, VIEW, USER));
        // The default SMS package and the listed dialer package are both copied onto VIEW only.
        assertEquals(view, getKeysForBadgeDuplication("com.example.sms", USER));
        assertEquals(view, getKeysForBadgeDuplication("com.google.android.dialer", USER));
        addMessagingApp("com.example.hidden", 0);
        // A messaging app stored with visibility 0 gets no copy.
        assertEquals(List.of(), getKeysForBadgeDuplication("com.example.hidden", USER));
        assertEquals(List.of(), getKeysForBadgeDuplication(MAIL, USER));
        ShadowSms.setDefaultSmsPackage(null);
        // Mail is not a messaging app, and it gets no copy whether or not a default SMS package is
        // set.
        assertEquals(List.of(), getKeysForBadgeDuplication(MAIL, USER));

        // The routing id is read from the third |-separated field of the key. The same number in
        // the first field, with 5 in the third, sets no activity.
        assertEquals(SET, parsed("0|" + TUNNELS + "|20204242|null|0"));
        assertNull(parsed("20204242|" + TUNNELS + "|5|null|0"));
    }

    /**
     * Returns the activity name that processNotificationData writes into a new TUNNELS key, or
     * null when it leaves the name unset.
     */
    private static String parsed(String notificationKey) {
        PackageUserKey key = new PackageUserKey(TUNNELS, null, USER);
        TunnelsBadgingUtils.processNotificationData(key, new NotificationKeyData(notificationKey));
        return key.mActivityName;
    }
}
