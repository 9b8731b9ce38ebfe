/*
 * Stores one signal reading per row in the Room table signal_history, also serializable with
 * kotlinx.serialization.
 */
package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * An id of 0 lets Room assign a new key on insert, and timestamp defaults to the creation time.
 */
@Entity(tableName = "signal_history")
@Serializable
data class SignalRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val rsrp: Int,
    val sinr: Int,
    val rsrq: Int,
    val rssi: Int,
    val rat: String,
    val operator: String,
    val timestamp: Long = System.currentTimeMillis() // Unix milliseconds
)
