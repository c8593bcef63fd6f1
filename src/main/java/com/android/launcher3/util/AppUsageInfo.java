/*
 * Holds one package's launch count and foreground time, both zero until set. Callers fill them as
 * they tally usage.
 */
package com.android.launcher3.util;

/**
 * How often an app was launched and how long it was in the foreground.
 */
public class AppUsageInfo {
    private final String mPackageName;
    /**
     * Both counters start at zero and change only through their setters, which replace the value
     * rather than add to it.
     */
    private int mLaunchCount;
    private long mTimeInForeground;

    public AppUsageInfo(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getLaunchCount() {
        return mLaunchCount;
    }

    public void setLaunchCount(int launchCount) {
        mLaunchCount = launchCount;
    }

    public long getTimeInForeground() {
        return mTimeInForeground;
    }

    public void setTimeInForeground(long timeInForeground) {
        mTimeInForeground = timeInForeground;
    }
}
