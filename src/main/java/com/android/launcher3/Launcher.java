/*
 * Builds the home screen in onCreate. A frame layer holds the workspace with bottom padding, the
 * hotseat laid over that padding, and the hidden all-apps view on top. It then points the shared
 * model at this activity and reloads, which calls back bindWorkspace and bindAllApplications.
 * Clicks on items start their intents, and long presses on a page or the hotseat open a chooser
 * that passes the touch point to the app list. Notification changes update a map of badges keyed
 * by package, activity and user, and every icon's dot is redrawn from it.
 */
package com.android.launcher3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.badge.BadgeInfo;
import com.android.launcher3.notification.NotificationKeyData;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.TunnelsBadgingUtils;
import com.android.launcher3.views.ApplicationListActivity;
import com.android.launcher3.widget.WidgetsFullSheet;
import com.doro.app.dorolauncher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen: workspace pages, the hotseat below them and the all-apps view over both.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener {

    /** The overlay that a drag right on the first workspace page pulls in. */
    public interface LauncherOverlay {
        void onScrollInteractionBegin();

        void onScrollInteractionEnd();

        void onScrollChange(float progress, boolean rtl);

        void setOverlayCallbacks(LauncherOverlayCallbacks callbacks);
    }

    /** Told how far the overlay is shown, from 0 to 1. */
    public interface LauncherOverlayCallbacks {
        void onScrollChanged(float progress);
    }

    protected Workspace mWorkspace;
    protected Hotseat mHotseat;
    protected AllAppsContainerView mAppsView;
    private FrameLayout mDragLayer;
    private LauncherCallbacks mLauncherCallbacks;
    private LauncherStateManager mStateManager;
    private ModelWriter mModelWriter;
    /** The notification badges by package, activity and user; only keys with notifications. */
    private final HashMap<PackageUserKey, BadgeInfo> mBadgeInfos = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static weak reference to this activity, which does not keep a destroyed launcher
        // alive.
        ApplicationListActivity.launcher = new WeakReference<>(this);
        mModelWriter = new ModelWriter(this);
        mStateManager = new LauncherStateManager(this);
        // 96 dp in pixels: both the hotseat's height and the workspace's bottom padding, so the
        // pages end where the hotseat starts.
        int hotseatHeight = (int) (96 * getResources().getDisplayMetrics().density);
        mDragLayer = new FrameLayout(this);
        mWorkspace = new Workspace(this);
        mWorkspace.setPadding(0, 0, 0, hotseatHeight);
        mHotseat = new Hotseat(this);
        mAppsView = new AllAppsContainerView(this);
        mAppsView.setVisibility(View.GONE);
        mDragLayer.addView(mWorkspace);
        // Bottom gravity pins the hotseat into the strip that the workspace padding leaves free.
        mDragLayer.addView(mHotseat, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hotseatHeight, Gravity.BOTTOM));
        // Added last, so it draws above the workspace and hotseat when shown.
        mDragLayer.addView(mAppsView);
        setContentView(mDragLayer);
        // The views must exist before the reload, because the reload binds straight into them.
        LauncherModel model = LauncherAppState.getInstance(this).getModel();
        model.initialize(this);
        model.forceReload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLauncherCallbacks != null) {
            // Null until a variant sets callbacks; after that, each resume asks for predicted
            // apps.
            mLauncherCallbacks.loadPredictedApps();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A home intent while the launcher is running returns it to the normal state.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            mStateManager.goToState(LauncherState.NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Only a widget sheet at the top of the layer is closed by back; otherwise nothing happens
        // here.
        View top = mDragLayer.getChildAt(mDragLayer.getChildCount() - 1);
        if (top instanceof WidgetsFullSheet) {
            mDragLayer.removeView(top);
        }
    }

    public void setLauncherCallbacks(LauncherCallbacks callbacks) {
        mLauncherCallbacks = callbacks;
    }

    /** Joins the overlay and the workspace: the workspace drives it and takes its callbacks. */
    public void setLauncherOverlay(LauncherOverlay overlay) {
        // The workspace is both the driver of the overlay and the receiver of its callbacks, so
        // scroll progress passes both ways between them.
        overlay.setOverlayCallbacks(mWorkspace);
        mWorkspace.setLauncherOverlay(overlay);
    }

    public LauncherStateManager getStateManager() {
        return mStateManager;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    public FrameLayout getDragLayer() {
        return mDragLayer;
    }

    public ModelWriter getModelWriter() {
        return mModelWriter;
    }

    /** Returns where the view's top left corner lies in the launcher's coordinates. */
    int[] getLocationInDragLayer(View view) {
        int[] location = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(location);
        mDragLayer.getLocationInWindow(origin);
        // Subtracting the two window positions makes the result relative to the frame layer: a
        // view at (40, 300) with the layer at (0, 80) gives (40, 220).
        return new int[] {location[0] - origin[0], location[1] - origin[1]};
    }

    public BubbleTextView createItemView(ItemInfo info) {
        BubbleTextView view = new BubbleTextView(this);
        view.applyFromInfo(info);
        return view;
    }

    /** Shows the pages, each empty page last, and the items of the workspace and hotseat. */
    void bindWorkspace(List<Long> screens, List<ItemInfo> items) {
        // Clears both containers first, so a second reload does not add duplicate views.
        mWorkspace.removeAllWorkspaceScreens();
        mHotseat.getLayout().removeAllViews();
        for (long screenId : screens) {
            mWorkspace.insertNewWorkspaceScreen(screenId);
        }
        // An empty page follows the stored ones, leaving room to add items.
        mWorkspace.addExtraEmptyScreen();
        for (ItemInfo item : items) {
            // Hotseat items ignore their screen id; all other items go to the page with that id.
            CellLayout layout = item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    ? mHotseat.getLayout() : mWorkspace.getScreenWithId(item.screenId);
            // An item whose screen is not in the list has no page and is skipped.
            if (layout != null) {
                layout.addViewToCellLayout(createItemView(item));
            }
        }
    }

    void bindAllApplications(ArrayList<AppInfo> apps) {
        mAppsView.setApps(apps);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.bindAllApplications(apps);
        }
    }

    @Override
    public void onClick(View view) {
        // Folders carry no intent, so clicking one does nothing here.
        if (view.getTag() instanceof ItemInfoWithIcon) {
            startActivity(((ItemInfoWithIcon) view.getTag()).intent);
        }
    }

    /** A long press on a page or the hotseat offers to add one app or a folder of apps there. */
    @Override
    public boolean onLongClick(View view) {
        CellLayout layout = (CellLayout) view;
        int[] offset = getLocationInDragLayer(layout);
        // Moves the press point from the layout's coordinates to the launcher's. A hotseat at (0,
        // 1700) pressed at (120, 40) gives (120, 1740).
        int[] touchXY = {offset[0] + layout.mDownX, offset[1] + layout.mDownY};
        String[] choices = {getString(R.string.title_application_list_single), getString(R.string.title_application_list_multiple)};
        // Choosing the second entry, index 1, asks the list to select several apps; the first
        // selects one.
        new AlertDialog.Builder(this).setItems(choices, (dialog, which) -> startActivity(
                new Intent(this, ApplicationListActivity.class)
                        .putExtra("com.doro.app.dorolauncherworkspace-position", touchXY)
                        .putExtra("com.doro.app.dorolauncher.select-multiple", which == 1))).show();
        return true;
    }

    /**
     * Counts a posted notification in, or a removed one out of, the badge of its package (or the
     * activity that TunnelsBadgingUtils names) and of the keys it is copied to, and redraws the
     * icons' badges.
     */
    public void onNotificationChanged(StatusBarNotification sbn, boolean posted) {
        PackageUserKey key = new PackageUserKey(sbn.getPackageName(), null, sbn.getUser());
        NotificationKeyData keyData = new NotificationKeyData(sbn.getKey());
        TunnelsBadgingUtils.processNotificationData(key, keyData);
        // An existing badge for the key is reused so counts accumulate. Otherwise
        // TunnelsBadgingUtils may supply one, and failing that a new empty badge is made.
        BadgeInfo badge = mBadgeInfos.get(key);
        if (badge == null) {
            badge = TunnelsBadgingUtils.getBadgeInfo(key, sbn);
        }
        List<BadgeInfo> badges = new ArrayList<>();
        badges.add(badge == null ? new BadgeInfo(key) : badge);
        // Each copy key receives the same change, so one notification can badge several icons.
        for (PackageUserKey copyKey : TunnelsBadgingUtils.getKeysForBadgeDuplication(sbn.getPackageName(), sbn.getUser())) {
            BadgeInfo copy = mBadgeInfos.get(copyKey);
            badges.add(copy == null ? new BadgeInfo(copyKey) : copy);
        }
        for (BadgeInfo info : badges) {
            if (posted) {
                info.addNotificationKey(keyData);
            } else {
                info.removeNotificationKey(keyData);
            }
            // Only badges with a count above zero stay in the map, which is all hasBadge tests. An
            // emptied badge is dropped, so the next post starts from a fresh one.
            if (info.getNotificationCount() > 0) {
                mBadgeInfos.put(info.getPackageUserKey(), info);
            } else {
                mBadgeInfos.remove(info.getPackageUserKey());
            }
        }
        // Walks the whole tree under the frame layer, so every icon, including those in all apps,
        // rereads its badge.
        updateBadges(mDragLayer);
    }

    private void updateBadges(View view) {
        if (view instanceof BubbleTextView) {
            ((BubbleTextView) view).applyBadgeState();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                updateBadges(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** True while notifications count for the app's activity, or for its whole package. */
    boolean hasBadge(ItemInfo info) {
        if (!(info instanceof ItemInfoWithIcon)) {
            return false;
        }
        // Items whose intent names no component are never badged.
        ComponentName component = ((ItemInfoWithIcon) info).intent.getComponent();
        // Only keys for the current user are checked.
        UserHandle user = Process.myUserHandle();
        // A key for the exact activity counts, and so does the package-wide key with a null class.
        return component != null && (mBadgeInfos.containsKey(new PackageUserKey(component.getPackageName(), component.getClassName(), user))
                || mBadgeInfos.containsKey(new PackageUserKey(component.getPackageName(), null, user)));
    }
}
