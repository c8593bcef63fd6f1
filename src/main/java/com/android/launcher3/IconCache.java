/*
 * Gives items a shared one-pixel gray bitmap first, then loads each app's real icon on a worker
 * thread. useLowResIcon marks an item as showing the placeholder. updateIconInBackground renders
 * the activity's icon from the package manager into a 96 by 96 bitmap off the main thread. It then
 * sets that bitmap on the item, clears the flag and calls the receiver on the main thread. The
 * bitmap and the flag therefore change only on the main thread, where views read them.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads the apps' icons. Items are bound with a plain low-res placeholder first.
 */
public class IconCache {
    private static final int ICON_SIZE = 96;

    /** Told on the main thread when an item's full icon is set. */
    public interface ItemInfoUpdateReceiver {
        void reapplyItemInfo(ItemInfoWithIcon info);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One bitmap is shared by every placeholder item, so changing it would change all of them at
     * once.
     */
    final Bitmap mLowResIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    IconCache(Context context) {
        mContext = context;
        mLowResIcon.eraseColor(Color.LTGRAY);
    }

    /** Sets the low-res placeholder on the item until its full icon is loaded. */
    void useLowResIcon(ItemInfoWithIcon info) {
        info.iconBitmap = mLowResIcon;
        info.usingLowResIcon = true;
    }

    /** Loads the app's full icon off the main thread, sets it on info and tells the receiver. */
    public void updateIconInBackground(ItemInfoUpdateReceiver receiver, ItemInfoWithIcon info) {
        Utilities.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap icon = loadIcon(info);
            // Posting back puts the writes to the item and the view update on the main thread.
            mMainHandler.post(() -> {
                info.iconBitmap = icon;
                info.usingLowResIcon = false;
                receiver.reapplyItemInfo(info);
            });
        });
    }

    private Bitmap loadIcon(ItemInfoWithIcon info) {
        Drawable drawable;
        try {
            drawable = mContext.getPackageManager().getActivityIcon(info.intent);
        } catch (PackageManager.NameNotFoundException e) {
            // An activity the package manager can't find gets the platform's default icon instead
            // of failing the load.
            drawable = mContext.getPackageManager().getDefaultActivityIcon();
        }
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        // The bounds fill the bitmap, so the icon is scaled to 96 px.
        drawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
