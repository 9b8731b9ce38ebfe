package com.garmevel.collector.system

import kotlinx.serialization.Serializable

/**
 * One CPU core: its index, current frequency in MHz and that frequency as display text.
 */
@Serializable(with = CpuCoreSerializer::class)
data class CpuCore(
    val core: Int,
    val freqMhz: Double,
    val freqDisplay: String = ""
)
