/*
 * Draws an item as a text view with its icon above the title and, while the launcher reports
 * notifications for it, a red dot at the icon's top right. applyFromInfo stores the item as the
 * view's tag and sets either its icon bitmap or, for items without one, a flat colored square.
 * When the icon is still the placeholder, it asks the icon cache for the full one. The cache later
 * calls reapplyItemInfo, which rebinds only if the view still shows that same item.
 * applyBadgeState reads the badge from the tag, so it must run after setTag.
 */
package com.android.launcher3;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The icon of an app or a folder, with its title below and a badge while the app has
 * notifications.
 */
public class BubbleTextView extends TextView implements IconCache.ItemInfoUpdateReceiver {
    private static final int FOLDER_COLOR = 0xFF3F51B5;

    private final Launcher mLauncher;
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIconSize;
    boolean mHasBadge;

    public BubbleTextView(Launcher launcher) {
        super(launcher);
        mLauncher = launcher;
        // 48 dp in pixels: at density 2 the icon is 96 px square.
        mIconSize = (int) (48 * getResources().getDisplayMetrics().density);
        mBadgePaint.setColor(Color.RED);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);
        setShadowLayer(2, 0, 1, Color.BLACK);
        // Clicks go to the launcher, which starts the tagged item's intent.
        setOnClickListener(launcher);
    }

    /** Shows the item's title and icon, and starts loading the full icon of a low-res one. */
    public void applyFromInfo(ItemInfo info) {
        setTag(info);
        setText(info.title);
        Drawable icon = info instanceof ItemInfoWithIcon
                ? new BitmapDrawable(getResources(), ((ItemInfoWithIcon) info).iconBitmap)
                : new ColorDrawable(FOLDER_COLOR);
        icon.setBounds(0, 0, mIconSize, mIconSize);
        setCompoundDrawables(null, icon, null, null);
        if (info instanceof ItemInfoWithIcon && ((ItemInfoWithIcon) info).usingLowResIcon) {
            LauncherAppState.getInstance(mLauncher).getIconCache().updateIconInBackground(this, (ItemInfoWithIcon) info);
        }
        applyBadgeState();
    }

    @Override
    public void reapplyItemInfo(ItemInfoWithIcon info) {
        // Identity check: a view already rebound to another item ignores a late icon for the old
        // one.
        if (getTag() == info) {
            applyFromInfo(info);
        }
    }

    void applyBadgeState() {
        // The tag must already be an ItemInfo, which the launcher checks against its badge map.
        mHasBadge = mLauncher.hasBadge((ItemInfo) getTag());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHasBadge) {
            float radius = mIconSize / 8f;
            // The radius is an eighth of the icon size. The center sits one radius in from the
            // right edge of a horizontally centered icon, and one radius below the top padding.
            // With a 96 px icon in a 200 px wide view: radius 12, x = (200 + 96) / 2 - 12 = 136.
            canvas.drawCircle((getWidth() + mIconSize) / 2f - radius, getPaddingTop() + radius, radius, mBadgePaint);
        }
    }
}
