/*
 * Wraps a single row of five cells under the workspace. A long press on that row goes to the
 * launcher, which offers to add apps there.
 */
package com.android.launcher3;

import android.widget.FrameLayout;

/**
 * The row of apps below the workspace pages.
 */
public class Hotseat extends FrameLayout {
    private final CellLayout mContent;

    public Hotseat(Launcher launcher) {
        super(launcher);
        mContent = new CellLayout(launcher, 5, 1);
        mContent.setOnLongClickListener(launcher);
        addView(mContent);
    }

    public CellLayout getLayout() {
        return mContent;
    }
}
