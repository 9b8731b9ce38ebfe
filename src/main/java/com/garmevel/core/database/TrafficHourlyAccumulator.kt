package com.garmevel.core.database

import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Turns successive readings of the modem's cumulative byte counters into hourly usage: the delta since the
 * last reading goes to the hour of the new reading. The first reading, a counter that went back (reset)
 * and an unchanged reading record nothing.
 */
object TrafficHourlyAccumulator {
    data class Sample(val atMs: Long, val rx: Long, val tx: Long)

    sealed class Decision {
        abstract val next: Sample

        data class SkipDelta(override val next: Sample, val reason: String) : Decision()

        data class Record(override val next: Sample, val hourStart: Long, val rxDelta: Long, val txDelta: Long) : Decision()
    }

    fun decide(last: Sample?, nowMs: Long, rx: Long, tx: Long, zone: ZoneId): Decision {
        val next = Sample(nowMs, rx, tx)
        return when {
            last == null -> Decision.SkipDelta(next, "first-sample")
            rx == last.rx && tx == last.tx -> Decision.SkipDelta(last, "no-change")
            rx < last.rx || tx < last.tx -> Decision.SkipDelta(next, "counter-reset")
            else -> Decision.Record(
                next,
                Instant.ofEpochMilli(nowMs).atZone(zone).truncatedTo(ChronoUnit.HOURS).toInstant().toEpochMilli(),
                rx - last.rx,
                tx - last.tx,
            )
        }
    }
}
