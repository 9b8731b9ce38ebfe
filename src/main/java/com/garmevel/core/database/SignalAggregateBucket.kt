package com.garmevel.core.database

/**
 * One time bucket of RSRP or SINR: average, minimum and maximum.
 */
data class SignalAggregateBucket(
    val bucket: Long,
    val avgVal: Double,
    val minVal: Double,
    val maxVal: Double,
)
