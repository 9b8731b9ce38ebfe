/*
 * Declares the Room queries on signal_history: inserts, retention deletes, newest-first and
 * time-range reads, a narrow projection into SignalLight and per-bucket RSRP and SINR statistics.
 * bucket is timestamp / bucketMs in integer division, so each bucket starts at bucket × bucketMs.
 */
package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SignalDao {
    @Insert
    suspend fun insert(record: SignalRecord): Long

    @Insert
    suspend fun insertAll(records: List<SignalRecord>)

    @Query("DELETE FROM signal_history WHERE timestamp < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long): Int

    /**
     * Deletes at most limit rows older than cutoff per call and returns how many were deleted.
     */
    @Query("DELETE FROM signal_history WHERE rowid IN (SELECT rowid FROM signal_history WHERE timestamp < :cutoff LIMIT :limit)")
    suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM signal_history ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatest(): SignalRecord?

    @Query("SELECT * FROM signal_history WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getRecordsSince(startTime: Long): List<SignalRecord>

    @Query("SELECT * FROM signal_history ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecentRecords(limit: Int): List<SignalRecord>

    /**
     * Keeps the newest limit rows at or after startTime, newest first.
     */
    @Query("SELECT * FROM signal_history WHERE timestamp >= :startTime ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecordsSinceLimited(startTime: Long, limit: Int): List<SignalRecord>

    @Query("SELECT timestamp, rsrp, sinr FROM signal_history WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getLightweightSince(startTime: Long): List<SignalLight>

    @Query("SELECT COUNT(*) FROM signal_history")
    suspend fun getCount(): Int

    /**
     * Rows with rsrp 0 (no reading) are left out of the buckets.
     */
    @Query("""
        SELECT (timestamp / :bucketMs) AS bucket, AVG(rsrp) AS avgVal, MIN(rsrp) AS minVal, MAX(rsrp) AS maxVal
        FROM signal_history WHERE timestamp >= :startTime AND timestamp <= :endTime AND rsrp != 0
        GROUP BY bucket ORDER BY bucket ASC
    """)
    /**
     * Zero rows are dropped before grouping, so a bucket whose readings were all 0 is absent. The
     * bucket numbers in the result can therefore skip values.
     */
    suspend fun getAggregatedRsrpBetween(startTime: Long, endTime: Long, bucketMs: Long): List<SignalAggregateBucket>

    /**
     * SINR follows the same rule: rows with sinr 0 are left out, so their buckets can be missing.
     */
    @Query("""
        SELECT (timestamp / :bucketMs) AS bucket, AVG(sinr) AS avgVal, MIN(sinr) AS minVal, MAX(sinr) AS maxVal
        FROM signal_history WHERE timestamp >= :startTime AND timestamp <= :endTime AND sinr != 0
        GROUP BY bucket ORDER BY bucket ASC
    """)
    suspend fun getAggregatedSinrBetween(startTime: Long, endTime: Long, bucketMs: Long): List<SignalAggregateBucket>
}
