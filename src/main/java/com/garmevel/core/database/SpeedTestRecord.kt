package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One speed test run in speedtest_history, keyed by its start time in epoch milliseconds. trigger
 * names what started the run, such as "manual"; bytesUsed is the traffic the test spent.
 */
@Serializable
@Entity(tableName = "speedtest_history")
data class SpeedTestRecord(
    @PrimaryKey val timestamp: Long,
    val trigger: String,
    val latencyMs: Int,
    val jitterMs: Int,
    val downloadMbps: Double,
    val uploadMbps: Double,
    val bytesUsed: Long
)
