/*
 * Ktor route handlers that report on and change state held by the shared HttpServerController:
 * WebSocket and cache statistics, pairing status, pairing revocation and cache clearing. Each
 * route takes the ApplicationCall out of the pipeline context, builds a plain map, converts it
 * with ResponseFactory.toJsonElement and responds with that JSON. The password route instead hands
 * its outcome to server.respondPairResult. Cache statistics are gathered while holding cache.lock.
 */
package unnamed

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class RouteHandler(private val server: HttpServerController) {
    suspend fun statsRoute(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val wsStats = server.webSocketManager.getStats()
        // Counts missing from the WebSocket stats, or of the wrong type, fall back to 0 or false,
        // so these keys are present in every reply.
        val body = ResponseFactory.toJsonElement(mapOf(
            "status" to "ok",
            "timestamp" to System.currentTimeMillis().toString(),
            "ws_connections" to (wsStats["connections"] as? Number ?: 0),
            "ws_parse_failures" to (wsStats["parse_failures"] as? Number ?: 0),
            "ws_stale" to (wsStats["stale"] as? Boolean ?: false),
            "cache_stale" to server.config.appConfig.cache.active.get()
        ))
        call.respond(body)
    }

    suspend fun pairingRoute(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val pairing = server.pairedDevices.registry
        val state = server.pairingGuard
        val prefs = state.prefs
        // paired, paired_fingerprints and paired_count each call pairedDevices() separately;
        // preference keys that were never stored read as 0 or false.
        val body = ResponseFactory.toJsonElement(mapOf(
            "paired" to state.pairedDevices().isNotEmpty(),
            "device_id" to deviceId(server.androidContext),
            "device_name" to deviceName(server.androidContext),
            "has_default_password" to state.hasDefaultPassword(),
            "paired_fingerprints" to state.pairedDevices(),
            "paired_count" to state.pairedDevices().size,
            "paired_at" to prefs.getLong("paired_at", 0L),
            "pairing_code" to state.pairingCode(),
            "pairing_enabled" to state.isPairingEnabled(),
            "pairing_max_devices" to state.pairingMaxDevices(),
            "pairing_approval_required" to state.isApprovalRequired(),
            "pairing_notify_system" to prefs.getBoolean("pairing_notify_system", false),
            "pairing_notify_email" to prefs.getBoolean("pairing_notify_email", false),
            "pairing_notify_webhook" to prefs.getBoolean("pairing_notify_webhook", false),
            "devices" to pairing.listAll().map {
                // Each registry entry is reduced to four fields for the JSON reply.
                mapOf(
                    "fingerprint" to it.fingerprint,
                    "device_name" to it.deviceName,
                    "last_seen" to it.lastSeen,
                    "created_at" to it.createdAt
                )
            }
        ))
        call.respond(body)
    }

    suspend fun passwordRoute(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        // A missing, null or unreadable body yields a null password.
        val password = kotlin.runCatching {
            val element = RequestHelpers.receiveJsonObject(call)["password"]
            if (element != null) {
                // A password given as a nested object or array makes jsonPrimitive throw, which
                // runCatching also turns into a null password.
                val primitive = element.jsonPrimitive
                if (primitive !is JsonNull) primitive.content else null
            } else {
                null
            }
        }.getOrNull()
        // The caller's remote address is passed along with the possibly null password, and
        // respondPairResult shapes the reply from the outcome.
        val result = server.pairingGuard.revokeAll(password, call.request.local.remoteAddress)
        server.respondPairResult(call, result)
    }

    suspend fun cacheStatsRoute(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        val cache = server.config.appConfig.cache
        val now = System.currentTimeMillis()
        // Every read of responseCache and anyCache below happens inside this block.
        val stats = synchronized(cache.lock) {
            // age_ms is now minus the stored timestamp, so an entry stored at 7500 and read at
            // 10000 shows 2500. The list is sorted largest first and cut to 50, so with 120
            // entries count still says 120 while only the 50 biggest are listed.
            val entries = cache.responseCache.entries.map { (key, entry) ->
                mapOf("key" to key, "age_ms" to (now - entry.timestamp), "ttl_ms" to entry.ttlMs, "expired" to ResponseCache.isExpired(entry), "size_bytes" to entry.sizeBytes)
            }.sortedWith(compareByDescending { it["size_bytes"] as Int }).take(50)
            mapOf(
                "count" to cache.responseCache.size,
                "max_entries" to 200,
                "any_cache_count" to cache.anyCache.size,
                "expired_count" to cache.responseCache.values.count { ResponseCache.isExpired(it) },
                "total_bytes_estimate" to cache.responseCache.values.sumOf { it.sizeBytes },
                "stale" to cache.active.get(),
                "entries" to entries
            )
        }
        val body = ResponseFactory.toJsonElement(stats)
        call.respond(body)
    }

    suspend fun clearCacheRoute(context: PipelineContext<Unit, ApplicationCall>) {
        val call = context.context
        server.config.appConfig.cache.clear()
        // The reply says success without checking anything returned by clear().
        val body = ResponseFactory.toJsonElement(mapOf("success" to true, "message" to "Cache cleared"))
        call.respond(body)
    }
}
