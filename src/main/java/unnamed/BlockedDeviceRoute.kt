/*
 * Serves blacklist routes for a PairingRoutes2 owner. list reads owner.service.blacklist and
 * responds with JSON. The other three handlers pass the underlying call to the owner: block goes
 * to owner.add, remove goes to owner.clear, and unblock goes to owner.remove, so handler names do
 * not map one to one onto owner method names.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * Route handlers that unwrap the call and delegate to the owning PairingRoutes2.
 */
class BlockedDeviceRoute(private val owner: PairingRoutes2) {
    suspend fun list(call: ApplicationCall) {
        // A null blacklist gives an empty list, so the response has "devices" as [] and
        // "available" as false; an empty but present blacklist gives "available" true.
        val entries = this.owner.service.blacklist?.entries.orEmpty()
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "devices" to entries.map {
                        // Each entry becomes a map of six fields whose values go unchanged to
                        // ResponseFactory.toJsonElement.
                        mapOf(
                            "fingerprint" to it.fingerprint,
                            "hw_id" to it.hwId,
                            "name" to it.name,
                            "reason" to it.reason,
                            "blocked_at" to it.blockedAt,
                            "blocked_by" to it.blockedBy,
                        )
                    },
                    "available" to (this.owner.service.blacklist != null),
                )
            )
        )
    }

    suspend fun block(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        this.owner.add(pipelineContext.context)
    }

    suspend fun remove(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        this.owner.clear(pipelineContext.context)
    }

    suspend fun unblock(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        this.owner.remove(pipelineContext.context)
    }
}
