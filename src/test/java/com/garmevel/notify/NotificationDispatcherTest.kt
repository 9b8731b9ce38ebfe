package com.garmevel.notify

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each gate of the dispatcher skips with its reason; a retryable failure is tried again. */
@RunWith(RobolectricTestRunner::class)
class NotificationDispatcherTest {
    private class Channel(
        override val id: String, val configured: Boolean = true, val scenes: Set<String> = setOf("sms"),
        val min: NotifyLevel = NotifyLevel.INFO, val limit: Int = 0, val sent: Int = 0, val failures: Int = 0,
    ) : NotifyChannel {
        var calls = 0
        override val respectsMasterGate = true
        override val recordsHistory = false
        override val hasDeliveryConfirmation = true
        override val rules = object : ChannelRules {
            override fun minLevel() = min
            override fun dailyLimit() = limit
            override fun sentToday() = sent
        }
        override fun isConfigured() = configured
        override fun accepts(scene: String) = scene in scenes
        override suspend fun deliver(event: NotifyEvent): DeliveryOutcome =
            if (++calls <= failures) DeliveryOutcome.Failed("down", true) else DeliveryOutcome.Sent
    }

    private val event = NotifyEvent("sms", level = NotifyLevel.WARNING, title = "t", body = "b")

    @Test
    fun eachGateSkipsWithItsReason() = runBlocking {
        val channels = listOf(Channel("off", configured = false), Channel("scene", scenes = setOf("alert")),
            Channel("level", min = NotifyLevel.CRITICAL), Channel("quota", limit = 3, sent = 3), Channel("ok"))
        val out = NotificationDispatcher(channels, { GateVerdict.ALLOW }).emit(event)
        assertEquals(listOf(DeliveryOutcome.Skipped(SkipReason.NOT_CONFIGURED), DeliveryOutcome.Skipped(SkipReason.SCENE_OFF),
            DeliveryOutcome.Skipped(SkipReason.LEVEL_TOO_LOW), DeliveryOutcome.Skipped(SkipReason.QUOTA_EXCEEDED), DeliveryOutcome.Sent), out.values.toList())
        assertEquals(DeliveryOutcome.Skipped(SkipReason.MASTER_OFF), NotificationDispatcher(channels, { GateVerdict.BLOCKED_BY_MASTER }).emit(event)["ok"])
        assertEquals(GateVerdict.BLOCKED_BY_DND, NotificationDispatcher.gateOf(true, true, 23, 7, 2))
        assertEquals(GateVerdict.ALLOW, NotificationDispatcher.gateOf(true, true, 23, 7, 7))
    }

    @Test
    fun aRetryableFailureIsTriedAgain() = runBlocking {
        val flaky = Channel("flaky", failures = 1)
        assertEquals(DeliveryOutcome.Sent, NotificationDispatcher(listOf(flaky), { GateVerdict.ALLOW }, RetryPolicy(3, listOf(10L))).emit(event)["flaky"])
        assertEquals(2, flaky.calls)
    }
}
