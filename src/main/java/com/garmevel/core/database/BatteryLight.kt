package com.garmevel.core.database

import kotlinx.serialization.Serializable

/**
 * Lightweight projection holding only timestamp and level.
 */
@Serializable
data class BatteryLight(
    val timestamp: Long,
    val level: Int
)
