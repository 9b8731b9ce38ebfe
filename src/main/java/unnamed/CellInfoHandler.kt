/*
 * Answers the cell-info request with JSON from the network service. The reading goes through the
 * service's response cache under one fixed key, with 20000L passed to fetchCached.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonElement

class CellInfoHandler(private val cellInfoSource: NetworkService) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.call
        // The device source is fetched outside the cache lambda, so it is obtained on every
        // request whatever fetchCached does.
        val sourceForCache = NetworkService.deviceInfoSource(cellInfoSource)
        val responseCache = cellInfoSource.responseCache()
        val cached: JsonElement = responseCache.fetchCached("network:cell-info", 20000L) {
            cellInfoSource.readCellInfo(sourceForCache)
        }
        call.respond(cached)
    }
}
