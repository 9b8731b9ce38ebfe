package com.garmevel.collector.system

import kotlinx.serialization.Serializable

/**
 * Memory snapshot in bytes, with the used share in percent.
 */
@Serializable(with = MemoryInfoSerializer::class)
data class MemoryInfo(
    val total: Long,
    val used: Long,
    val available: Long,
    val free: Long,
    val buffers: Long,
    val cached: Long,
    val usagePercent: Double
)
