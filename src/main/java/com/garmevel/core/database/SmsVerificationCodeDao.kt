package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
public interface SmsVerificationCodeDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public suspend fun insert(record: SmsVerificationCode): Long

  /**
   * REPLACE removes a row with the same msg_id and inserts the new one, so body is overwritten
   * too. The returned ids follow the order of records.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public suspend fun insertAll(records: List<SmsVerificationCode>): List<Long>

  @Query("SELECT * FROM sms_verification_code ORDER BY timestamp DESC")
  public suspend fun getAll(): List<SmsVerificationCode>

  @Query("SELECT * FROM sms_verification_code ORDER BY timestamp DESC LIMIT :limit")
  public suspend fun getRecent(limit: Int): List<SmsVerificationCode>

  /** Whether a row for the given message id is stored. */
  @Query("SELECT EXISTS(SELECT 1 FROM sms_verification_code WHERE msg_id = :msgId)")
  public suspend fun exists(msgId: Long): Boolean

  @Query("DELETE FROM sms_verification_code WHERE msg_id = :msgId")
  public suspend fun deleteByMsgId(msgId: Long)

  /** Replaces the stored message body of the given message. */
  @Query("UPDATE sms_verification_code SET body = :body WHERE msg_id = :msgId")
  public suspend fun updateBody(msgId: Long, body: String)

  /** Total number of rows. */
  @Query("SELECT COUNT(*) FROM sms_verification_code")
  public suspend fun getCount(): Int

  /**
   * Compares timestamp, not created_at. Rows exactly at cutoff are kept.
   */
  @Query("DELETE FROM sms_verification_code WHERE timestamp < :cutoff")
  public suspend fun deleteOlderThan(cutoff: Long): Int
}
