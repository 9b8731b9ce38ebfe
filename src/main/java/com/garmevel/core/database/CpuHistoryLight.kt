package com.garmevel.core.database

// ── Lightweight projection ──────────────────────────────────

data class CpuHistoryLight(
    val timestamp: Long,
    val usagePercent: Double,
    val temperature: Double
)
