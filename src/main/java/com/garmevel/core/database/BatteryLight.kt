package com.garmevel.core.database

/**
 * Lightweight projection holding only timestamp and level.
 */
data class BatteryLight(
    val timestamp: Long,
    val level: Int
)
