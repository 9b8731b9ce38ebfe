/*
 * Declares Room queries over traffic_records. Room generates the implementation. Reads filter on
 * timestamp and return either full rows, a lightweight three-column projection or per-bucket
 * statistics, while deletes trim rows older than a cutoff, either all at once or in bounded
 * batches.
 */
package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TrafficDao {
    @Insert
    suspend fun insert(record: TrafficRecord): Long

    @Insert
    suspend fun insertAll(records: List<TrafficRecord>)

    @Query("DELETE FROM traffic_records WHERE timestamp < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long): Int

    /**
     * Removes at most limit old rows per call. Repeating the call until it returns 0 clears every
     * row older than cutoff in steps of that size.
     */
    @Query("DELETE FROM traffic_records WHERE rowid IN (SELECT rowid FROM traffic_records WHERE timestamp < :cutoff LIMIT :limit)")
    suspend fun deleteOlderThanBatched(cutoff: Long, limit: Int): Int

    @Query("SELECT * FROM traffic_records WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getRecordsSince(startTime: Long): List<TrafficRecord>

    /**
     * Picks the newest limit rows at or after startTime and returns them newest first.
     */
    @Query("SELECT * FROM traffic_records WHERE timestamp >= :startTime ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecordsSinceLimited(startTime: Long, limit: Int): List<TrafficRecord>

    /**
     * Integer division groups rows. With bucketMs 60000, a timestamp of 125000 falls in bucket 2,
     * which spans 120000 to 179999. Both range ends are inclusive.
     */
    @Query("""
        SELECT (timestamp / :bucketMs) AS bucket, AVG(rxSpeed) AS avgVal, MIN(rxSpeed) AS minVal, MAX(rxSpeed) AS maxVal
        FROM traffic_records WHERE timestamp >= :startTime AND timestamp <= :endTime
        GROUP BY bucket ORDER BY bucket ASC
    """)
    suspend fun getAggregatedRxBetween(startTime: Long, endTime: Long, bucketMs: Long): List<TrafficAggregateBucket>

    @Query("""
        SELECT (timestamp / :bucketMs) AS bucket, AVG(txSpeed) AS avgVal, MIN(txSpeed) AS minVal, MAX(txSpeed) AS maxVal
        FROM traffic_records WHERE timestamp >= :startTime AND timestamp <= :endTime
        GROUP BY bucket ORDER BY bucket ASC
    """)
    /**
     * Same bucketing as the rx query, applied to txSpeed.
     */
    suspend fun getAggregatedTxBetween(startTime: Long, endTime: Long, bucketMs: Long): List<TrafficAggregateBucket>

    @Query("SELECT COUNT(*) FROM traffic_records")
    suspend fun getCount(): Int

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM traffic_records ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatest(): TrafficRecord?

    @Query("SELECT timestamp, rxSpeed, txSpeed FROM traffic_records WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getLightweightSince(startTime: Long): List<TrafficLight>

    @Query("SELECT * FROM traffic_records ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecentRecords(limit: Int): List<TrafficRecord>
}
