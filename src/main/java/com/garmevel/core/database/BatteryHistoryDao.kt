/*
 * Declares the Room queries on battery_history: inserts, plain and batched deletes of old rows,
 * newest-first and time-range reads, a timestamp-and-level projection into BatteryLight, bucketed
 * level statistics and a row count.
 */
package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface BatteryHistoryDao {
    @Insert
    suspend fun insert(record: BatteryHistoryRecord): Long

    @Insert
    suspend fun insertAll(records: List<BatteryHistoryRecord>)

    @Query("DELETE FROM battery_history WHERE timestamp < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long): Int

    /**
     * Deletes at most limit rows older than cutoff. Repeating the call until it returns less than
     * limit clears the old rows in small steps.
     */
    @Query("DELETE FROM battery_history WHERE rowid IN (SELECT rowid FROM battery_history WHERE timestamp < :cutoff LIMIT :limit)")
    suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int

    @Query("SELECT * FROM battery_history ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecentRecords(limit: Int): List<BatteryHistoryRecord>

    @Query("SELECT * FROM battery_history WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getRecordsSince(startTime: Long): List<BatteryHistoryRecord>

    @Query("SELECT * FROM battery_history WHERE timestamp >= :startTime ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecordsSinceLimited(startTime: Long, limit: Int): List<BatteryHistoryRecord>

    @Query("SELECT timestamp, level FROM battery_history WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getLightweightSince(startTime: Long): List<BatteryLight>

    /**
     * bucket uses integer division, so bucketMs 60000 puts timestamp 125000 in bucket 2, which
     * starts at 120000. Both time bounds are inclusive. A bucketMs of 0 makes the bucket NULL for
     * every row, so all rows fall into one group.
     */
    @Query("""
        SELECT (timestamp / :bucketMs) AS bucket, AVG(level) AS avgVal, MIN(level) AS minVal, MAX(level) AS maxVal
        FROM battery_history WHERE timestamp >= :startTime AND timestamp <= :endTime
        GROUP BY bucket ORDER BY bucket ASC
    """)
    suspend fun getAggregatedLevelBetween(startTime: Long, endTime: Long, bucketMs: Long): List<BatteryAggregateBucket>

    @Query("SELECT COUNT(*) FROM battery_history")
    suspend fun getCount(): Int
}
