/*
 * Declares the Room queries on cpu_history: inserts, newest-first and time-range reads, a
 * three-column projection into CpuHistoryLight, per-bucket statistics for usage and temperature,
 * retention deletes and a row count.
 */
package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface CpuHistoryDao {
    @Insert
    suspend fun insert(record: CpuHistoryRecord): Long

    @Insert
    suspend fun insertAll(records: List<CpuHistoryRecord>)

    @Query("SELECT * FROM cpu_history ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecentRecords(limit: Int): List<CpuHistoryRecord>

    @Query("SELECT * FROM cpu_history WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getRecordsSince(startTime: Long): List<CpuHistoryRecord>

    @Query("SELECT timestamp, usagePercent, temperature FROM cpu_history WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getLightweightSince(startTime: Long): List<CpuHistoryLight>

    @Query("SELECT * FROM cpu_history WHERE timestamp >= :startTime ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecordsSinceLimited(startTime: Long, limit: Int): List<CpuHistoryRecord>

    /**
     * bucket is timestamp / bucketMs in integer division. With bucketMs 3600000, timestamps
     * 3600000 through 7199999 share bucket 1. Both bounds are inclusive, and a bucket with no rows
     * is simply absent from the result.
     */
    @Query("""
        SELECT (timestamp / :bucketMs) AS bucket, AVG(usagePercent) AS avgVal, MIN(usagePercent) AS minVal, MAX(usagePercent) AS maxVal
        FROM cpu_history WHERE timestamp >= :startTime AND timestamp <= :endTime
        GROUP BY bucket ORDER BY bucket ASC
    """)
    suspend fun getAggregatedUsageBetween(startTime: Long, endTime: Long, bucketMs: Long): List<CpuAggregateBucket>

    /**
     * Uses the same bucketing as usage. AVG, MIN and MAX skip NULL values, so if temperature is
     * NULL in some rows, only the other rows count.
     */
    @Query("""
        SELECT (timestamp / :bucketMs) AS bucket, AVG(temperature) AS avgVal, MIN(temperature) AS minVal, MAX(temperature) AS maxVal
        FROM cpu_history WHERE timestamp >= :startTime AND timestamp <= :endTime
        GROUP BY bucket ORDER BY bucket ASC
    """)
    suspend fun getAggregatedTemperatureBetween(startTime: Long, endTime: Long, bucketMs: Long): List<CpuAggregateBucket>

    @Query("DELETE FROM cpu_history WHERE timestamp < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long): Int

    /**
     * Removes at most limit rows older than cutoff, chosen by rowid, and returns how many were
     * removed.
     */
    @Query("DELETE FROM cpu_history WHERE rowid IN (SELECT rowid FROM cpu_history WHERE timestamp < :cutoff LIMIT :limit)")
    suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int

    @Query("SELECT COUNT(*) FROM cpu_history")
    suspend fun getCount(): Int
}
