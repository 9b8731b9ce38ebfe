package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * An id of 0 lets Room generate the key on insert; last_hit_at stays 0 until bumpHit first runs.
 */
@Entity(tableName = "sms_rule")
@Serializable
data class SmsRule(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val enabled: Boolean = true,
    val scope: String,
    val match_type: String,
    val pattern: String,
    val note: String = "",
    val hit_count: Int = 0,
    val last_hit_at: Long = 0,
    val created_at: Long = System.currentTimeMillis()
)
