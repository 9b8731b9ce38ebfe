/*
 * Contract for a notification channel: configuration and scene checks, suspending delivery, plus
 * optional rules, round wrapping and history hooks.
 */
package com.garmevel.notify

interface NotifyChannel {
    val id: String
    fun isConfigured(): Boolean

    fun accepts(scene: String): Boolean

    suspend fun deliver(event: NotifyEvent): DeliveryOutcome

    val respectsMasterGate: Boolean

    val recordsHistory: Boolean

    val hasDeliveryConfirmation: Boolean

    val rules: ChannelRules?
        get() = null

    /**
     * Default just runs the block.
     */
    suspend fun <T> withRound(block: suspend () -> T): T = block()

    suspend fun recordHistory(event: NotifyEvent, outcome: DeliveryOutcome, attempts: Int) {}
}
