package com.garmevel.collector.system

import kotlinx.serialization.Serializable

/**
 * CPU snapshot: total usage, core count, per-core frequencies and temperature (0.0 when unknown).
 */
@Serializable(with = CpuInfoSerializer::class)
data class CpuInfo(
    val usagePercent: Double,
    val coreCount: Int,
    val cores: List<CpuCore>,
    val temperature: Double = 0.0
)
