/*
 * Hourly traffic row keyed by hourStart; updatedAt falls back to the construction time when no
 * value is passed.
 */
package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Entity(tableName = "traffic_hourly")
@Serializable
data class TrafficHourlyUsage(
    @PrimaryKey val hourStart: Long,
    val rxBytes: Long,
    val txBytes: Long,
    val updatedAt: Long = System.currentTimeMillis()
)
