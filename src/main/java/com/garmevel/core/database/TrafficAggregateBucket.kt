package com.garmevel.core.database

/**
 * Результат агрегации трафика: avg/min/max для одной ячейки (bucket).
 */
data class TrafficAggregateBucket(
    val bucket: Long,
    val avgVal: Double,
    val minVal: Double,
    val maxVal: Double
)
