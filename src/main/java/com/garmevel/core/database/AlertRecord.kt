package com.garmevel.core.database

import kotlinx.serialization.Serializable

/**
 * firstSeenAt defaults to this record's own timestamp. A record built without either value
 * therefore has both set to the moment of creation.
 */
@Serializable
data class AlertRecord(
    val id: Long = 0,
    val type: String,
    val level: String,
    val message: String,           // human-readable summary
    val value: String,             // the measured value at time of alert
    val threshold: String,         // the threshold that was crossed
    val acknowledged: Boolean = false,
    val timestamp: Long = System.currentTimeMillis(),
    val count: Int = 1,            // how many times this alert fired
    val firstSeenAt: Long = timestamp,  // timestamp of first occurrence
    val resolvedAt: Long? = null,       // timestamp when alert condition cleared
)
