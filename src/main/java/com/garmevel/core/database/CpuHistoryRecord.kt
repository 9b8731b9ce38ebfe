/*
 * Stores one CPU sample as a row in the cpu_history table, and can also be serialized with
 * kotlinx.serialization.
 */
package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * An id of 0 lets Room assign the key on insert, and timestamp defaults to the construction time
 * in epoch milliseconds.
 */
@Serializable
@Entity(tableName = "cpu_history")
data class CpuHistoryRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val usagePercent: Double,
    val coreCount: Int,
    val maxFreqMhz: Double,
    val temperature: Double,
    val timestamp: Long = System.currentTimeMillis()
)
