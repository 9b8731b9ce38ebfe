/*
 * Serves read-only device status endpoints. Each handler takes the Ktor pipeline context and pulls
 * data from AndroidImpl helpers or from the upstream services held by SystemService. It then
 * responds with a map converted by ResponseFactory.toJsonElement. The handlers keep no state of
 * their own beyond the injected services, so no call order between them is required.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.LocalDate
import java.time.ZoneId

class StatusRoute(private val services: SystemService) {

    // ── Network zones ────────────────────────
    suspend fun zones(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        // readZones runs on the IO dispatcher so its blocking read does not occupy the request
        // coroutine's thread; count in the reply is just the list size.
        val zones = withContext(Dispatchers.IO) {
            AndroidImpl.readZones()
        }
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf("zones" to zones, "count" to zones.size)
            )
        )
    }

    // ── Network connections ──────────────────
    suspend fun connections(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val conns = mutableMapOf<String, Any>()
        // Counts are stored one at a time, so if a read throws, entries already set stay and the
        // later ones are missing. The response is still sent with that partial, possibly empty,
        // map.
        try {
            conns["tcp"] = AndroidImpl.countConnections("/proc/net/tcp")
            conns["tcp6"] = AndroidImpl.countConnections("/proc/net/tcp6")
            conns["udp"] = AndroidImpl.countConnections("/proc/net/udp")
            conns["udp6"] = AndroidImpl.countConnections("/proc/net/udp6")
            conns["unix"] = AndroidImpl.countConnections("/proc/net/unix")
        } catch (e: Exception) {
            AppLog.error("SystemCollector", "Failed to get connection counts", e)
        }
        call.respond(ResponseFactory.toJsonElement(conns))
    }

    // ── Traffic ──────────────────────────────
    suspend fun traffic(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val now = System.currentTimeMillis()
        val zone = ZoneId.systemDefault()
        // Both windows end at now and start at local midnight in the system zone. For example, on
        // the 17th at 14:00 the today window starts at 00:00 on the 17th and the month window at
        // 00:00 on the 1st.
        val todayStart = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli()
        val month = LocalDate.now(zone).withDayOfMonth(1).atStartOfDay(zone).toInstant().toEpochMilli()

        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "today" to AndroidImpl.readTrafficStats(services.database, todayStart, now),
                    "month" to AndroidImpl.readTrafficStats(services.database, month, now),
                )
            )
        )
    }

    // ── Device status ────────────────────────
    suspend fun status(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        // Tries the stats reader first, then a direct status request to the device, and finally
        // emptyMap(), so a null is never passed to the response.
        val stats = services.getUpstreamStats().readStatus()
            ?: services.getUpstreamDevice().client.requestStatus()?.body
            ?: emptyMap()
        call.respond(ResponseFactory.toJsonElement(stats))
    }

    // ── Capabilities ─────────────────────────
    suspend fun capabilities(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val supported = services.getUpstreamStats().capabilities as Set<ChannelType>
        // Only the entries the stats source reports are kept, in ChannelType declaration order,
        // and they are sent as their ids next to a fixed plugin id.
        val caps = ChannelType.entries
            .filter { supported.contains(it) }
            .map { it.id }
        call.respond(ResponseFactory.toJsonElement(mapOf(
            "plugin_id" to "zte-f50",
            "capabilities" to caps,
        )))
    }
}
