/*
 * Holds one bucket's average, minimum and maximum as Double values.
 */
package com.garmevel.core.database

data class BatteryAggregateBucket(
    val bucket: Long,
    val avgVal: Double,
    val minVal: Double,
    val maxVal: Double,
)
