package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Read flag of one SMS, keyed by the message id. first_seen is when the row was built and phone
 * the sender's number.
 */
@Serializable
@Entity(tableName = "sms_read_state")
data class SmsReadState(
    @PrimaryKey val msg_id: Long,
    val read: Boolean,
    val first_seen: Long = System.currentTimeMillis(),
    val phone: String = ""
)
