package com.garmevel.core.database

import kotlinx.serialization.Serializable

/**
 * Reduced signal_history row holding only timestamp, RSRP and SINR.
 */
@Serializable
public data class SignalLight(
    public val timestamp: Long,
    public val rsrp: Int,
    public val sinr: Int
)
