package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One memory sample in memory_history: byte totals and the used share in percent. id 0 lets Room
 * assign the key; timestamp is epoch milliseconds taken when the object is built.
 */
@Serializable
@Entity(tableName = "memory_history", indices = [Index("timestamp")])
data class MemoryHistoryRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val total: Long,
    val used: Long,
    val available: Long,
    val usagePercent: Double,
    val timestamp: Long = System.currentTimeMillis()
)
