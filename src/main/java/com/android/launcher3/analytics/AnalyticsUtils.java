/*
 * Pushes user properties to Firebase Analytics: the first boot time is stored once in its own
 * preferences file and sent only then, while language and a platform string are sent on every
 * call.
 */
package com.android.launcher3.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class AnalyticsUtils {
    public static void setUserProperty(Context context, String key, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
    }

    public static void setBootUserProperties(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("boot_prefs", Context.MODE_PRIVATE);
        if (!prefs.contains("first_boot")) {
            long firstBootTime = System.currentTimeMillis();
            prefs.edit().putLong("first_boot", firstBootTime).apply();
            setUserProperty(context, "first_boot", Long.toString(firstBootTime));
        }
        setUserProperty(context, "language", Locale.getDefault().getLanguage());
        // Build.ID is split on underscores and the device name is inserted after the first part;
        // the second part is appended only when there are exactly two, so ID A_B on device D gives
        // A_D_B, while A or A_B_C gives A_D.
        String[] buildIdParts = Build.ID.split("_");
        setUserProperty(context, "platform", buildIdParts[0] + "_" + Build.DEVICE + (buildIdParts.length == 2 ? "_" + buildIdParts[1] : ""));
    }
}
