/*
 * Answers an update check by asking the service's update manager for the latest release, then
 * replies with a 502 error when no result comes back, or with a JSON object of version, changelog
 * and package details.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

internal suspend fun PipelineContext<Unit, ApplicationCall>.appUpdateRoute(service: UpdateService) {
    val call = context
    val updateInfo = service.updateManager.checkForUpdate()

    // A null result from checkForUpdate counts as the update source being unreachable, so the
    // client gets BadGateway instead of an empty body.
    if (updateInfo == null) {
        call.respondWithError(
            HttpStatusCode.BadGateway,
            "UPSTREAM_FAILED",
            "更新源不可用",
            emptyMap()
        )
    } else {
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "current_version" to "0.1.0",
                    "latest_version" to updateInfo.latestVersion,
                    "has_update" to updateInfo.hasUpdate,
                    "changelog" to updateInfo.changelog,
                    "apk_url" to updateInfo.apkUrl,
                    "apk_size" to updateInfo.apkSize,
                    "sha256" to updateInfo.sha256
                )
            )
        )
    }
}
