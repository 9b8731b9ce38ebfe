package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class BandLockHandler(private val query: PlaylistManager) {

    /**
     * Both outcomes send the same boolean in the body: 200 when it exists, 404 otherwise.
     */
    val handle: suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit = {
        val mode = query.resolvePathKey(call)
        val locked = query.store.exists(mode)

        call.respond(
            if (locked) HttpStatusCode.OK else HttpStatusCode.NotFound,
            ResponseFactory.toJsonElement(mapOf("success" to true, "exists" to locked))
        )
    }
}
