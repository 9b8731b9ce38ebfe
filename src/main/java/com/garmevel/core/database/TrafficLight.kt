package com.garmevel.core.database

import kotlinx.serialization.Serializable

@Serializable
data class TrafficLight(
    val timestamp: Long,
    val rxSpeed: Long,
    val txSpeed: Long
)
