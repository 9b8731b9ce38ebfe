/*
 * Answers a request with the band status JSON, taken from the service's cache or loaded from the
 * status source.
 */
package unnamed

import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonElement

/**
 * Responds with the band status, cached for five minutes under "network:band-status".
 */
suspend fun handleBandStatus(context: PipelineContext<Unit, io.ktor.server.application.ApplicationCall>, service: NetworkService) {
    val call = context.call
    // The status source is resolved before the cache lookup, so it is computed on every request,
    // even when the cached payload is served.
    val base = NetworkService.statusSource(service)
    val cache = service.getCache()
    val payload: JsonElement = cache.fetchCached("network:band-status", 300_000) {
        service.loadBandStatus(base)
    }
    call.respond(payload)
}
