package com.garmevel.core.database

data class TrafficLight(
    val timestamp: Long,
    val rxSpeed: Long,
    val txSpeed: Long
)
