/*
 * On each broadcast, reads the package name from the intent's data URI and records it as the
 * app_installed user property.
 */
package com.android.launcher3.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the name of each added package as a user property.
 */
public class AppInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsUtils.setUserProperty(context, "app_installed", intent.getData().getSchemeSpecificPart());
    }
}
