/*
 * Room queries that store usage events, read the events from a given time on, and delete older
 * ones.
 */
package com.android.launcher3.util;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AppUsageDao {
    @Insert
    void insertAppUsageEvent(AppUsageEvent event);

    /** The events at or after the time, oldest first. */
    @Query("SELECT * FROM app_usage_events WHERE timestamp >= :from ORDER BY timestamp, id")
    List<AppUsageEvent> getAppUsageEventsFrom(long from);

    /**
     * The delete is strictly before, so an event at exactly that time survives and is still
     * returned by the inclusive read above.
     */
    @Query("DELETE FROM app_usage_events WHERE timestamp < :time")
    void deleteEventsBefore(long time);
}
