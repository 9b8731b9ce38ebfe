/*
 * Dispatches device requests by an integer kind. Kind 0 builds a JSON body from all registry
 * entries, kind 1 goes to the service's action handler, and any other value, including negatives,
 * goes to its request handler.
 */
package unnamed

import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.util.Collections

/**
 * Handles the device routes: variant 0 lists the known devices, 1 and 2 are handled by the service.
 */
suspend fun handleDeviceList(kind: Int, call: io.ktor.server.application.ApplicationCall, service: DeviceService) {
    when {
        kind == 0 -> {
            val deviceStore = service.registry
            val all = deviceStore.listAll()
            // Destructuring is positional, so the first five components of each entry become
            // fingerprint, device_name, last_seen, created_at and hw_id in that order. Reordering
            // the entry type would mislabel these keys.
            val mapped = all.map { (fp, name, lastSeen, createdAt, id) ->
                mapOf(
                    "fingerprint" to fp, "device_name" to name,
                    "last_seen" to lastSeen, "created_at" to createdAt, "hw_id" to id
                )
            }
            val payload = ResponseFactory.toJsonElement(Collections.singletonMap("devices", mapped))
            call.respond(payload)
        }
        kind == 1 -> DeviceService.handleDeviceAction(service, call)
        else -> DeviceService.handleDeviceRequest(service, call)
    }
}
