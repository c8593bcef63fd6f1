/*
 * Reads the system long-press timeout and walks a view tree depth first, passing the value to
 * every CellLayout it finds.
 */
package com.android.launcher3.util;

import android.provider.Settings;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.android.launcher3.CellLayout;

public class LongPressTimeoutUtils {
    /** Applies the system long-press timeout, or its default when unset, to each grid in the tree. */
    public static void updateLongPressTimeout(ViewGroup root) {
        // The setting is read once per call, so a later change only reaches the grids through
        // another call.
        int timeout = Settings.Secure.getInt(root.getContext().getContentResolver(), Settings.Secure.LONG_PRESS_TIMEOUT,
                ViewConfiguration.getLongPressTimeout());
        apply(root, timeout);
    }

    private static void apply(View view, int timeout) {
        if (view instanceof CellLayout) {
            ((CellLayout) view).setLongPressTimeout(timeout);
        }
        // The walk descends into every group, grids included, so views nested at any depth are
        // reached.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                apply(((ViewGroup) view).getChildAt(i), timeout);
            }
        }
    }
}
