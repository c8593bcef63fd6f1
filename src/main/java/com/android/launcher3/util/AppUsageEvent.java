/*
 * A Room row that copies package, class, event type and time from a platform usage event. Room
 * fills rows through the no-argument constructor.
 */
package com.android.launcher3.util;

import android.app.usage.UsageEvents;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A foreground or background move of an app's activity.
 */
@Entity(tableName = "app_usage_events")
public class AppUsageEvent {
    /**
     * The id is zero before insert, so Room assigns the next one.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String packageName;
    public String className;
    public int eventType;
    public long timestamp;

    public AppUsageEvent() {
    }

    /**
     * Ignored by Room, so Room still uses only the no-argument constructor when it reads rows.
     */
    @Ignore
    public AppUsageEvent(UsageEvents.Event event) {
        packageName = event.getPackageName();
        className = event.getClassName();
        eventType = event.getEventType();
        timestamp = event.getTimeStamp();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public int getEventType() {
        return eventType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
