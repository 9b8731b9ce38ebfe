/*
 * Handles one approval-related HTTP call, chosen by the case index fixed at construction. Case 0
 * lists open pairing requests as JSON, cases 1 to 3 pass approve, reject and request on to
 * PairingApprovalHandler, and any other index answers a status query for a sid. Every case reads
 * shared state through routes.store, whose registry may be null.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class ApprovalRouteHandler(private val caseIndex: Int, private val routes: PairingApprovalHandler) {
    suspend operator fun invoke(call: ApplicationCall) {
        when (caseIndex) {
            0 -> {
                val store = routes.store
                val registry = store.registry
                // Pending requests are only listed while approvals are enabled; otherwise the registry is cleared
                val active = if (!store.config.isEnabled()) {
                    registry?.clear()
                    emptyList()
                } else {
                    registry?.prune()
                    // Approved or rejected requests are dropped and the rest are sorted oldest
                    // first; a null registry gives an empty list.
                    registry?.pending?.values?.filter { r -> !r.approved && !r.rejected }?.sortedBy { r -> r.requestedAt } ?: emptyList()
                }
                call.respond(ResponseFactory.toJsonElement(mapOf("approvals" to active.map { r -> mapOf("sid" to r.sid, "code" to r.code, "device_name" to r.deviceName, "source" to r.source, "requested_at" to r.requestedAt, "expires_at" to r.expiresAt, "approved" to r.approved, "rejected" to r.rejected) })))
            }
            1 -> routes.setApproval(call, approve = true)
            2 -> routes.setApproval(call, approve = false)
            3 -> routes.requestApproval(call)
            else -> {
                // A missing sid becomes empty, so it gets the same 400 as a blank one.
                val sid = call.queryParam("sid") ?: ""
                if (sid.isBlank()) {
                    RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "sid required", emptyMap())
                } else {
                    val clientRaw = call.request.local.remoteAddress
                    val registry = routes.store.registry
                    // Per-client rate limit on status queries; skipped when there is no registry
                    val limited = if (registry == null) true else {
                        val now = System.currentTimeMillis()
                        // Blank remote addresses all share one "unknown" bucket.
                        val clientKey = clientRaw.trim().ifEmpty { "unknown" }
                        synchronized(registry.statusQueries) {
                            // Once 512 clients are tracked, each bucket loses timestamps older
                            // than 80 seconds, and clients left empty are removed to keep the map
                            // bounded.
                            if (registry.statusQueries.size >= 512) {
                                val it = registry.statusQueries.entries.iterator()
                                while (it.hasNext()) {
                                    val entry = it.next()
                                    entry.value.removeAll { ts -> (now - ts) > 80_000 }
                                    if (entry.value.isEmpty()) it.remove()
                                }
                            }
                            val bucket = registry.statusQueries.getOrPut(clientKey) { mutableListOf() }
                            bucket.removeAll { ts -> (now - ts) > 80_000 }
                            // This is a sliding window of at most 120 queries per client per 80
                            // seconds; the 121st is refused and not recorded.
                            if (bucket.size >= 120) false else {
                                bucket.add(now)
                                true
                            }
                        }
                    }
                    // `limited` is true when the query may go ahead, so false gives a 429.
                    if (!limited) {
                        RequestHelpers.respondWithError(call, HttpStatusCode.TooManyRequests, "TOO_MANY_REQUESTS", "Too many status queries, retry later", emptyMap())
                    } else {
                        call.respond(ResponseFactory.toJsonElement(mapOf("status" to routes.store.statusOf(sid))))
                    }
                }
            }
        }
    }
}
