/*
 * Pairs a delivery outcome with optional, untyped diagnostic data.
 */
package com.garmevel.notify

data class DeliveryAttempt(
    val outcome: DeliveryOutcome,
    val diagnostics: Any? = null,
)
