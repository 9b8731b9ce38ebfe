package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Room Entity for persisted battery history.
 * Each row is a timestamped snapshot of battery state.
 */
@Entity(tableName = "battery_history")
@Serializable
data class BatteryHistoryRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val level: Int,
    val isCharging: Boolean,
    val temperature: Double,
    val voltage: Double,
    val timestamp: Long = System.currentTimeMillis()
)
