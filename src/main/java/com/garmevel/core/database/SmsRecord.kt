package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * An id of 0 lets Room generate the key; timestamp defaults to creation time in epoch
 * milliseconds.
 */
@Entity(tableName = "sms_records")
@Serializable
data class SmsRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val direction: String,
    val phoneNumber: String,
    val content: String,
    val timestamp: Long = System.currentTimeMillis()
)
