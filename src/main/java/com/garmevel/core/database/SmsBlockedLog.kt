/*
 * Stores one blocked message per row in the Room table sms_blocked_log, with its sender and text
 * plus copies of the rule fields, and is also serializable with kotlinx.serialization.
 */
package com.garmevel.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * An id of 0 lets Room generate the key on insert, msg_id defaults to 0 and blocked_at to the
 * creation time.
 */
@Entity(tableName = "sms_blocked_log")
@Serializable
data class SmsBlockedLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "msg_id") val msg_id: Long = 0,
    val sender: String,
    val snippet: String,
    val body: String = "",
    @ColumnInfo(name = "rule_id") val rule_id: Long,
    @ColumnInfo(name = "rule_pattern") val rule_pattern: String,
    @ColumnInfo(name = "rule_scope") val rule_scope: String,
    @ColumnInfo(name = "rule_match") val rule_match: String,
    @ColumnInfo(name = "blocked_path") val blocked_path: String,
    @ColumnInfo(name = "blocked_at") val blocked_at: Long = System.currentTimeMillis()
)
