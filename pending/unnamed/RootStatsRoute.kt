package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * Responds with the app list, its size and the shared root status as one JSON object.
 */
suspend fun PipelineContext<Unit, ApplicationCall>.RootStatsRoute(self: AppsController) {
    val call = context
    val filter = call.queryParam("filter")
    // A missing filter query parameter falls back to "all" instead of being rejected.
    val packages = self.packageFreezer.listApps(filter ?: "all")
    call.respond(
        ResponseFactory.toJsonElement(
            mapOf(
                "apps" to packages,
                "count" to packages.size,
                "root" to ProcessOutput.shared.rootStatus()
            )
        )
    )
}
