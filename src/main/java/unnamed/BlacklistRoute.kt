package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

internal class BlacklistRoute(private val server: PlaylistManager) {

    /**
     * Looks up the record for the key taken from the call and responds with its body,
     * or with the not-found response when there is none.
     */
    suspend fun lookup(call: ApplicationCall) {
        val qKey   = server.resolvePathKey(call)

        val record = server.store.findByKey(qKey)
            ?: return server.respondNotFound(call)

        call.respond(ResponseFactory.toJsonElement(server.recordBody(record, emptyMap())))
    }

    /**
     * Runs a name check for the "name" field of the JSON body; a missing, null or blank
     * name is passed on as an empty string.
     *
     * Success: { "success": true, "id": "<id>", "name": "<name>" }
     */
    suspend fun create(call: ApplicationCall) {
        val body = call.receiveJsonObject()
        // jsonPrimitive throws for an object or array value. A JSON null is itself a primitive
        // whose content is the text "null", so it is mapped to null here.
        val name = body["name"]?.jsonPrimitive
            ?.let { if (it is JsonNull) null else it.content }
            ?.takeUnless { it.isBlank() }
        val result = server.store.runTask(PlaylistCreateTask(server.store, name ?: ""))
        when (result) {
            is PlaylistCreated -> call.respond(ResponseFactory.toJsonElement(mapOf<String, Any?>("success" to true, "id" to result.playlist.id, "name" to result.playlist.name)))
            is PlaylistFailure -> server.respondFailure(call, result.error)
        }
    }
}
