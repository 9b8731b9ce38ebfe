/*
 * Keeps hourly rx/tx byte totals in traffic_hourly, one row per hourStart. addUsage is the write
 * path: inside one transaction it adds the deltas to the existing row in SQL, and inserts a new
 * row only when that update matched none. Reads return the rows in a time range oldest first, the
 * row count, or the earliest hour.
 */
package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface TrafficHourlyDao {
    /**
     * BETWEEN includes both bounds, so a row whose hourStart equals endMs is returned.
     */
    @Query("SELECT * FROM traffic_hourly WHERE hourStart BETWEEN :startMs AND :endMs ORDER BY hourStart ASC")
    suspend fun listBetween(startMs: Long, endMs: Long): List<TrafficHourlyUsage>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(row: TrafficHourlyUsage)

    @Query("UPDATE traffic_hourly SET rxBytes = rxBytes + :rxDelta, txBytes = txBytes + :txDelta, updatedAt = :now WHERE hourStart = :hourStart")
    suspend fun incrementHour(hourStart: Long, rxDelta: Long, txDelta: Long, now: Long): Int

    @Transaction
    suspend fun addUsage(hourStart: Long, rxDelta: Long, txDelta: Long, now: Long) {
        // Дельта за час прибавляется атомарным increment в SQL;
        // если строки за этот час ещё нет, вставляем новую.
        val updated = incrementHour(hourStart, rxDelta, txDelta, now)
        if (updated == 0) {
            insertIgnore(TrafficHourlyUsage(hourStart = hourStart, rxBytes = rxDelta, txBytes = txDelta, updatedAt = now))
        }
    }

    @Query("SELECT COUNT(*) FROM traffic_hourly")
    suspend fun getCount(): Int

    /**
     * MIN over an empty table gives NULL, so this returns null when no rows exist.
     */
    @Query("SELECT MIN(hourStart) FROM traffic_hourly")
    suspend fun earliestHourStart(): Long?
}
