package com.garmevel.core.database

/**
 * One time bucket of CPU usage or temperature: average, minimum and maximum.
 */
data class CpuAggregateBucket(
    val bucket: Long,
    val avgVal: Double,
    val minVal: Double,
    val maxVal: Double,
)
