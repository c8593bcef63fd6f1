/*
 * Focuses a view and asks the input method to show the keyboard for it implicitly.
 */
package com.android.launcher3.util;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtil {
    public static void showSoftKeyboard(View view) {
        view.requestFocus();
        view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
