package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface SmsRuleDao {
    /**
     * Newest rules first.
     */
    @Query("SELECT * FROM sms_rules ORDER BY created_at DESC")
    suspend fun getAll(): List<SmsRule>

    @Query("SELECT * FROM sms_rules WHERE enabled = 1")
    suspend fun getEnabled(): List<SmsRule>

    /**
     * Returns the generated row id.
     */
    @Insert
    suspend fun insert(rule: SmsRule): Long

    @Update
    suspend fun update(rule: SmsRule)

    @Query("DELETE FROM sms_rules WHERE id = :id")
    suspend fun deleteById(id: Long): Int

    @Query("DELETE FROM sms_rules")
    suspend fun deleteAll()

    /**
     * Adds in SQL rather than read-modify-write, so concurrent hits are not lost; an unknown id
     * changes nothing.
     */
    @Query("UPDATE sms_rules SET hit_count = hit_count + :delta, last_hit_at = :now WHERE id = :id")
    suspend fun bumpHit(id: Long, delta: Int, now: Long)

    @Query("SELECT COUNT(*) FROM sms_rules")
    suspend fun countAll(): Int
}
