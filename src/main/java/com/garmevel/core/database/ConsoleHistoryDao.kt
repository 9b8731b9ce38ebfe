/*
 * Declares Room access to console_history rows grouped by channel: inserts that abort on a
 * clashing key, keyset paging newest first, per-channel count and delete, deletion by id, and
 * trimming a channel to its newest rows.
 */
package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ConsoleHistoryDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(record: ConsoleHistoryRecord): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(records: List<ConsoleHistoryRecord>)

    /**
     * Pass a null cTs for the first page, then the timestampCreated and id of the last row
     * returned; the id tiebreak keeps rows that share a timestamp from repeating or being skipped.
     * A null channel matches nothing, since = NULL is never true.
     */
    @Query("""
        SELECT * FROM console_history
        WHERE channel = :channel
          AND (:cTs IS NULL OR timestampCreated < :cTs
               OR (timestampCreated = :cTs AND id < :cId))
        ORDER BY timestampCreated DESC, id DESC
        LIMIT :limit
    """)
    suspend fun getPaged(channel: String?, cTs: Long?, cId: Long?, limit: Int): List<ConsoleHistoryRecord>

    @Query("SELECT COUNT(*) FROM console_history WHERE channel = :channel")
    suspend fun countBy(channel: String?): Int

    @Query("DELETE FROM console_history WHERE channel = :channel")
    suspend fun deleteBy(channel: String?)

    @Query("DELETE FROM console_history WHERE id = :id")
    suspend fun deleteById(id: Long): Int

    /**
     * Keeps the newest maxRows rows of the channel, in the same order that paging uses.
     */
    @Query("""
        DELETE FROM console_history
        WHERE channel = :channel
          AND id NOT IN (
              SELECT id FROM console_history
              WHERE channel = :channel
              ORDER BY timestampCreated DESC, id DESC
              LIMIT :maxRows
          )
    """)
    suspend fun trimChannelTo(channel: String, maxRows: Int)
}
