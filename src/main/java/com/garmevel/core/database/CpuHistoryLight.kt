package com.garmevel.core.database

import kotlinx.serialization.Serializable

// ── Lightweight projection ──────────────────────────────────

@Serializable
data class CpuHistoryLight(
    val timestamp: Long,
    val usagePercent: Double,
    val temperature: Double
)
