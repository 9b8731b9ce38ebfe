/*
 * Reads a JSON body and extracts paths through the playlist manager, answering 400 when the list
 * is empty. Otherwise it adds the paths to the playlist keyed by this call and replies with
 * success and the new item count.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class PermissionRouteHandler(private val playlists: PlaylistManager) {
    suspend fun handle(env: PipelineContext<Unit, ApplicationCall>) {
        val body = env.call.receiveJsonObject()
        val paths = playlists.parsePaths(body)
        if (paths.isEmpty()) {
            env.call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "paths 不能为空", emptyMap())
            return
        }

        // The add runs inside the store's runTask; a PlaylistFailure is passed to the manager's
        // respondFailure instead of being answered here.
        when (val r = playlists.store.runTask { playlists.store.addItems(playlists.resolvePathKey(env.call), paths) }) {
            is PlaylistUpdated -> env.call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "total" to r.value.items.size)))
            is PlaylistFailure -> playlists.respondFailure(env.call, r.error)
        }
    }
}
