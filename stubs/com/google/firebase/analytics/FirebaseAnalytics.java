package com.google.firebase.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service: records each user property, one instance per application,
 * and sends nothing.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private final Context mContext;
    /** Each property set, as "name=value", in order. */
    public final List<String> userProperties = new ArrayList<>();

    private FirebaseAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Sets a user property. */
    public void setUserProperty(String name, String value) {
        // Here a null value is stored as text and nothing is checked; in the real library a null
        // value clears the property.
        userProperties.add(name + "=" + value);
    }
}
