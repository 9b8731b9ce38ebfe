package com.garmevel.core.database

import kotlinx.serialization.Serializable

@Serializable
data class TrafficRecord(
    val id: Long = 0,

    val rxBytes: Long,  // Скачано байт
    val txBytes: Long,  // Отдано байт
    val rxSpeed: Long,  // Скорость приёма (байт/с)
    val txSpeed: Long,  // Скорость передачи (байт/с)

    val timestamp: Long = System.currentTimeMillis()
)
