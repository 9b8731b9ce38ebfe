package com.garmevel.core.database

import androidx.room.Entity
import kotlinx.serialization.Serializable

/**
 * msg_id is the key, so at most one code is stored per message.
 */
@Serializable
@Entity(tableName = "sms_verification_codes", primaryKeys = ["msg_id"])
public data class SmsVerificationCode(
  public val msg_id: Long,
  public val code: String,
  public val source: String,
  public val snippet: String,
  public val timestamp: Long,
  public val keyword: String,
  public val created_at: Long = System.currentTimeMillis(),
  public val body: String = "",
)
