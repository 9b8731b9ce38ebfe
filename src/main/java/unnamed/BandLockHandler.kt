/*
 * Looks up the key resolved from the request path in the playlist store and replies 200 when it
 * exists, else 404.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class BandLockHandler(private val playlists: PlaylistManager) {

    /**
     * Success is true even for a missing key, so only the status code and the exists flag
     * distinguish the two cases.
     */
    val handle: suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit = {
        val id = playlists.resolvePathKey(call)
        val exists = playlists.store.exists(id)

        call.respond(
            if (exists) HttpStatusCode.OK else HttpStatusCode.NotFound,
            ResponseFactory.toJsonElement(mapOf("success" to true, "exists" to exists))
        )
    }
}
