/*
 * Declares the Room operations on the speedtest_history table of SpeedTestRecord rows: insert with
 * replace on conflict, timestamp-window and most-recent reads, age-based deletion and a row count.
 */
package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SpeedTestDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: SpeedTestRecord)

    @Query("SELECT * FROM speedtest_history WHERE timestamp >= :sinceMs ORDER BY timestamp ASC")
    suspend fun getSince(sinceMs: Long): List<SpeedTestRecord>

    @Query("SELECT * FROM speedtest_history ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecent(limit: Int = 100): List<SpeedTestRecord>

    /**
     * Returns how many rows were removed; a row whose timestamp equals cutoff is kept.
     */
    @Query("DELETE FROM speedtest_history WHERE timestamp < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long): Int

    @Query("SELECT COUNT(*) FROM speedtest_history")
    suspend fun getCount(): Int
}
