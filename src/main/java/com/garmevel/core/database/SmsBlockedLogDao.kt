/*
 * Declares the Room queries on sms_blocked_log: lookup by sender since a time or by message id,
 * insert and update, deletes, trimming to a row cap, and keyset paging newest first. All are
 * suspend functions, so call them from a coroutine.
 */
package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface SmsBlockedLogDao {
    /**
     * Returns one unspecified matching row whose blocked_at is at or after since, or null if there
     * is none.
     */
    @Query("SELECT * FROM sms_blocked_log WHERE sender = :sender AND blocked_at >= :since LIMIT 1")
    suspend fun findRecentBySender(sender: String, since: Long): SmsBlockedLog?

    @Query("SELECT COUNT(*) FROM sms_blocked_log")
    suspend fun countAll(): Int

    // Keeps only the newest maxRows entries
    @Query("DELETE FROM sms_blocked_log WHERE id NOT IN (SELECT id FROM sms_blocked_log ORDER BY blocked_at DESC LIMIT :maxRows)")
    suspend fun trimTo(maxRows: Int)

    @Insert
    suspend fun insert(record: SmsBlockedLog): Long

    @Update
    suspend fun update(record: SmsBlockedLog)

    @Query("DELETE FROM sms_blocked_log")
    suspend fun deleteAll()

    /**
     * Returns the count of rows removed, which is 0 when no row has that id.
     */
    @Query("DELETE FROM sms_blocked_log WHERE id = :id")
    suspend fun deleteById(id: Long): Int

    @Query("SELECT * FROM sms_blocked_log WHERE msg_id = :msgId LIMIT 1")
    suspend fun findByMsgId(msgId: Long): SmsBlockedLog?

    @Query("SELECT * FROM sms_blocked_log WHERE (:cTs IS NULL OR blocked_at < :cTs OR (blocked_at = :cTs AND id < :cId)) ORDER BY blocked_at DESC, id DESC LIMIT :limit")
    suspend fun getPaged(cTs: Long?, cId: Long?, limit: Int): List<SmsBlockedLog>
}
