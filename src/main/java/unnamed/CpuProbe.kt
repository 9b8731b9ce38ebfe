package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The service behind the /api/cpu-probe routes; the group's handlers take it. */
class CpuProbe {
    /**
     * The CPU use over 200 ms, /proc/cpuinfo (lowercased, null when unreadable) and the thermal zones: the
     * hottest reading in °C, each zone's name and °C, and what failed.
     */
    suspend fun probe(call: ApplicationCall) {
        val usage = ProbeCoroutine(3, "", 0).run()
        val summary = withContext(Dispatchers.IO) { ThermalZones.readThermalSummary() }
        call.respond(ResponseFactory.toJsonElement(mapOf(
            "cpu_usage" to usage,
            "cpu_temp" to probeStep(3),
            "cpuinfo" to probeStep(1),
            "zone_count" to summary.zoneCount,
            "readable_count" to summary.readableCount,
            "detail" to summary.detail,
            "zones" to probeStep(4),
        )))
    }

    /** One kind of DeviceProbeCoroutine2: 1 /proc/cpuinfo, 3 the CPU temperature in °C, 4 the zones. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun probeStep(step: Int): Any? =
        withContext(Dispatchers.IO, DeviceProbeCoroutine2(2, null, step) as suspend CoroutineScope.() -> Any?)
}
