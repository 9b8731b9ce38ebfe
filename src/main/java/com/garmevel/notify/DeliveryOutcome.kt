/*
 * Delivery result: sent, skipped with a reason, or failed, possibly retryable.
 */
package com.garmevel.notify

sealed interface DeliveryOutcome {
    data object Sent : DeliveryOutcome

    data class Skipped(val reason: SkipReason) : DeliveryOutcome

    data class Failed(val error: String, val retryable: Boolean) : DeliveryOutcome
}
