package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The web front end's update status as the /api/web routes answer it. */
fun webStatus(updater: WebUpdateManager): Map<String, Any?> = updater.status.let {
    mapOf(
        "state" to it.state.name.lowercase(),
        "progress" to it.progress,
        "message" to it.message,
        "current_version" to updater.currentVersion(),
        "latest_version" to it.latestVersion,
    )
}

/** /api/web: kind 0 checks the update source (POST /check), 1 answers the status (GET /status), 2 the installed version (GET /version). */
class RouteResponder(private val service: WebAuthService, private val kind: Int) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val updater = service.webUpdater
        val call = ctx.context
        when (kind) {
            0 -> {
                val manifest = withContext(Dispatchers.IO) { updater.check() }
                if (manifest == null) {
                    RequestHelpers.respondWithError(call, HttpStatusCode.BadGateway, "UPSTREAM_FAILED", "更新源不可用", emptyMap())
                } else {
                    call.respond(ResponseFactory.toJsonElement(mapOf(
                        "current_version" to updater.currentVersion(),
                        "latest_version" to manifest.version,
                        "has_update" to updater.hasUpdate(manifest),
                        "size" to manifest.apkSize,
                        "sha256" to manifest.apkSha256,
                    )))
                }
            }
            1 -> call.respond(ResponseFactory.toJsonElement(webStatus(updater)))
            else -> call.respond(ResponseFactory.toJsonElement(mapOf(
                "version" to updater.currentVersion(),
                "override" to updater.hasOverride(),
            )))
        }
    }
}
