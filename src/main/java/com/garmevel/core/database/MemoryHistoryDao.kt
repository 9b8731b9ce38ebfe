/*
 * Declares the Room queries on memory_history: inserts, time-range reads, bucketed usagePercent
 * statistics, plain and batched retention deletes and a row count.
 */
package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface MemoryHistoryDao {
    @Insert
    suspend fun insert(record: MemoryHistoryRecord): Long

    @Insert
    suspend fun insertAll(records: List<MemoryHistoryRecord>)

    @Query("SELECT * FROM memory_history WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getRecordsSince(startTime: Long): List<MemoryHistoryRecord>

    /**
     * Rows come newest first, so this keeps the latest limit rows at or after startTime.
     */
    @Query("SELECT * FROM memory_history WHERE timestamp >= :startTime ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecordsSinceLimited(startTime: Long, limit: Int): List<MemoryHistoryRecord>

    /**
     * Bucket numbers come from integer division, so bucket × bucketMs is each bucket's start time.
     * Both bounds are inclusive.
     */
    @Query("""
        SELECT (timestamp / :bucketMs) AS bucket, AVG(usagePercent) AS avgVal, MIN(usagePercent) AS minVal, MAX(usagePercent) AS maxVal
        FROM memory_history WHERE timestamp >= :startTime AND timestamp <= :endTime
        GROUP BY bucket ORDER BY bucket ASC
    """)
    suspend fun getAggregatedUsageBetween(startTime: Long, endTime: Long, bucketMs: Long): List<MemoryAggregateBucket>

    @Query("DELETE FROM memory_history WHERE timestamp < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long): Int

    /**
     * A return value below limit means no older rows remained for this call to delete.
     */
    @Query("DELETE FROM memory_history WHERE rowid IN (SELECT rowid FROM memory_history WHERE timestamp < :cutoff LIMIT :limit)")
    suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int

    @Query("SELECT COUNT(*) FROM memory_history")
    suspend fun getCount(): Int
}
