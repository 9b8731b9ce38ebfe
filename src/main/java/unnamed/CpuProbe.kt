package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The service behind the /api/cpu-probe routes; the group's handlers take it. */
class CpuProbe {
    /** The CPU use over 200 ms and the thermal zones: the hottest reading in °C, each zone's reading and what failed. */
    suspend fun probe(call: ApplicationCall) {
        val usage = ProbeCoroutine(3, "", 0).run()
        val (summary, zones) = withContext(Dispatchers.IO) {
            ThermalZones.readThermalSummary() to ThermalZones.readThermalZones("/sys/class/thermal")
        }
        call.respond(ResponseFactory.toJsonElement(mapOf(
            "cpu_usage" to usage,
            "cpu_temp" to summary.cpuTemp?.let { it / 1000.0 },
            "zone_count" to summary.zoneCount,
            "readable_count" to summary.readableCount,
            "detail" to summary.detail,
            "zones" to zones.zones.map { mapOf("name" to it.name, "temp_millis" to it.reading, "error" to it.errorMessage) },
        )))
    }
}
