package com.garmevel.notify

import kotlinx.coroutines.delay
import unnamed.AppLog

/**
 * Sends each event to the channels it may reach, through the gates in order: the master switch and quiet
 * hours ([gate], for channels that respect them; a manual send passes them), the channel's configuration,
 * its scenes, its minimum level and its daily quota; a retryable failure is tried again under [retry].
 */
class NotificationDispatcher(
    private val channels: List<NotifyChannel>,
    private val gate: () -> GateVerdict,
    private val retry: RetryPolicy = RetryPolicy.DEFAULT,
) {
    private val recent = java.util.concurrent.ConcurrentHashMap<String, Long>()

    /** The outcome by channel id, for every channel the event names (all when it names none). */
    suspend fun emit(event: NotifyEvent): Map<String, DeliveryOutcome> {
        val now = System.currentTimeMillis()
        if (event.dedupKey != null && (recent.put(event.dedupKey, now) ?: 0L) > now - DEDUP_MS) return emptyMap()
        val verdict = if (event.manual) GateVerdict.ALLOW else gate()
        val outcomes = LinkedHashMap<String, DeliveryOutcome>()
        for (channel in channels) {
            if (event.channels != null && channel.id !in event.channels) continue
            if (event.exclude?.contains(channel.id) == true) continue
            val reason = skipReason(channel, event, verdict)
            var attempts = 0
            val outcome = if (reason != null) DeliveryOutcome.Skipped(reason) else channel.withRound {
                var result: DeliveryOutcome
                while (true) {
                    result = runCatching { channel.deliver(event) }.getOrElse { DeliveryOutcome.Failed(it.message ?: it.toString(), true) }
                    attempts++
                    if (result !is DeliveryOutcome.Failed || !result.retryable || attempts >= retry.maxAttempts) break
                    delay(retry.backoffMs.getOrElse(attempts - 1) { retry.backoffMs.lastOrNull() ?: 0L })
                }
                result
            }
            if (channel.recordsHistory) runCatching { channel.recordHistory(event, outcome, attempts) }
            AppLog.info(TAG, "${event.scene}/${event.type} -> ${channel.id}: $outcome")
            outcomes[channel.id] = outcome
        }
        return outcomes
    }

    suspend operator fun invoke(event: NotifyEvent) = emit(event)

    private fun skipReason(channel: NotifyChannel, event: NotifyEvent, verdict: GateVerdict): SkipReason? {
        if (channel.respectsMasterGate && verdict == GateVerdict.BLOCKED_BY_MASTER) return SkipReason.MASTER_OFF
        if (channel.respectsMasterGate && verdict == GateVerdict.BLOCKED_BY_DND) return SkipReason.QUIET_HOURS
        if (!channel.isConfigured()) return SkipReason.NOT_CONFIGURED
        if (!event.manual && !channel.accepts(event.scene)) return SkipReason.SCENE_OFF
        val rules = channel.rules ?: return null
        if (event.level.ordinal < rules.minLevel().ordinal) return SkipReason.LEVEL_TOO_LOW
        if (!rules.hasQuota()) return SkipReason.QUOTA_EXCEEDED
        return null
    }

    companion object {
        private const val TAG = "NotificationDispatcher"
        private const val DEDUP_MS = 5 * 60_000L

        /** The master switch, then quiet hours from [dndStartHour] to [dndEndHour] (end excluded, may wrap midnight). */
        fun gateOf(enabled: Boolean, dndEnabled: Boolean, dndStartHour: Int, dndEndHour: Int, hour: Int): GateVerdict {
            if (!enabled) return GateVerdict.BLOCKED_BY_MASTER
            if (!dndEnabled || dndStartHour == dndEndHour) return GateVerdict.ALLOW
            val quiet = if (dndStartHour < dndEndHour) hour in dndStartHour until dndEndHour else hour >= dndStartHour || hour < dndEndHour
            return if (quiet) GateVerdict.BLOCKED_BY_DND else GateVerdict.ALLOW
        }
    }
}

/** A channel's scenes, minimum level and daily limit as stored in its settings, with the day's count in [prefs]. */
class StoredChannelRules(
    private val prefs: android.content.SharedPreferences,
    private val channelId: String,
    private val level: () -> NotifyLevel,
    private val limit: () -> Int,
) : ChannelRules {
    private fun today() = java.time.LocalDate.now().toString()

    override fun minLevel(): NotifyLevel = level()

    override fun dailyLimit(): Int = limit()

    override fun sentToday(): Int {
        val stored = prefs.getString("notify_sent_$channelId", "").orEmpty()
        return if (stored.substringBefore('=') == today()) stored.substringAfter('=').toIntOrNull() ?: 0 else 0
    }

    /** Counts one send today. */
    fun countSent() {
        prefs.edit().putString("notify_sent_$channelId", "${today()}=${sentToday() + 1}").apply()
    }
}
