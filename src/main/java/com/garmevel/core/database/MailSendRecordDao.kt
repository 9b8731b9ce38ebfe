package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface MailSendRecordDao {
    @Insert
    suspend fun insert(record: MailSendRecord): Long

    /**
     * Keyset paging: pass the last row's sent_at and id to fetch the next page, or null cTs for
     * the first page. The id tie-break stops rows sharing one sent_at from being skipped or
     * repeated. A null outcome or channel matches every one.
     */
    @Query("""
        SELECT * FROM mail_send_records
        WHERE (:channel IS NULL OR channel = :channel)
          AND (:cTs IS NULL OR sent_at < :cTs OR (sent_at = :cTs AND id < :cId))
          AND (:outcome IS NULL OR :outcome = '' OR outcome = :outcome)
        ORDER BY sent_at DESC, id DESC LIMIT :limit
    """)
    suspend fun getPaged(cTs: Long?, cId: Long?, outcome: String?, channel: String?, limit: Int): List<MailSendRecord>

    /**
     * Null when the channel has no sent row.
     */
    @Query("SELECT MAX(sent_at) FROM mail_send_records WHERE channel = :channel AND outcome = 'sent'")
    suspend fun lastSentAt(channel: String?): Long?

    @Query("SELECT COUNT(*) FROM mail_send_records WHERE channel = :channel")
    suspend fun countAll(channel: String?): Int

    @Query("SELECT COUNT(*) FROM mail_send_records WHERE channel = :channel AND outcome = 'sent'")
    suspend fun countSent(channel: String?): Int

    @Query("SELECT COUNT(*) FROM mail_send_records WHERE channel = :channel AND outcome = 'skipped'")
    suspend fun countSkipped(channel: String?): Int

    @Query("SELECT COUNT(*) FROM mail_send_records WHERE channel = :channel AND outcome = 'failed'")
    suspend fun countFailed(channel: String?): Int

    @Query("DELETE FROM mail_send_records WHERE id = :id")
    suspend fun deleteById(id: Long): Int

    /**
     * Applies to all channels.
     */
    @Query("DELETE FROM mail_send_records WHERE sent_at < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long)

    @Query("DELETE FROM mail_send_records")
    suspend fun deleteAll()

    @Query("DELETE FROM mail_send_records WHERE channel = :channel")
    suspend fun deleteByChannel(channel: String)

    /**
     * Keeps the maxRows highest ids across every channel, not per channel; 0 deletes all rows.
     */
    @Query("DELETE FROM mail_send_records WHERE id NOT IN (SELECT id FROM mail_send_records ORDER BY id DESC LIMIT :maxRows)")
    suspend fun trimTo(maxRows: Int)
}
