package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AlertDao {
    @Insert
    suspend fun insert(record: AlertRecord): Long

    /**
     * Keyset paging, newest first: pass the last row's timestamp and id, or a null cTs for the
     * first page. A null level, type, startTime or endTime leaves that filter out, and unread keeps
     * only rows not yet acknowledged.
     */
    @Query("""
        SELECT * FROM alert_records
        WHERE (:level IS NULL OR level = :level)
          AND (:type IS NULL OR type = :type)
          AND (:unread = 0 OR acknowledged = 0)
          AND (:startTime IS NULL OR timestamp >= :startTime)
          AND (:endTime IS NULL OR timestamp <= :endTime)
          AND (:cTs IS NULL OR timestamp < :cTs OR (timestamp = :cTs AND id < :cId))
        ORDER BY timestamp DESC, id DESC LIMIT :limit
    """)
    suspend fun getPaged(
        level: String?,
        type: String?,
        unread: Boolean,
        startTime: Long?,
        endTime: Long?,
        cTs: Long?,
        cId: Long?,
        limit: Int,
    ): List<AlertRecord>

    @Query("SELECT * FROM alert_records WHERE timestamp >= :startTime ORDER BY timestamp ASC")
    suspend fun getRecordsSince(startTime: Long): List<AlertRecord>

    @Query("DELETE FROM alert_records WHERE id = :id")
    suspend fun deleteById(id: Long)

    /** Marks the alert read (acknowledged); the rows changed. */
    @Query("UPDATE alert_records SET acknowledged = 1 WHERE id = :id")
    suspend fun acknowledge(id: Long): Int

    /**
     * Strictly older, so a row stamped exactly at cutoff stays. Returns the number removed.
     */
    @Query("DELETE FROM alert_records WHERE timestamp < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long): Int

    @Query("SELECT COUNT(*) FROM alert_records")
    suspend fun getCount(): Int
}
