/*
 * Renames a playlist from the JSON name field: a missing or blank name gets a 400 BLANK_VALUE
 * error, otherwise the rename runs inside the store's runTask with the key resolved from the call,
 * and the outcome is sent back as the stored name or passed to respondFailure.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal class NameUpdateHandler(private val nameService: PlaylistManager) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.context
        val json = RequestHelpers.receiveJsonObject(call)
        // Whitespace-only names count as blank, but a valid name is passed on untrimmed.
        val nameVal = json["name"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
        if (nameVal == null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BLANK_VALUE", "name 不能为空")
            return
        }

        val store = nameService.store
        val callerId = nameService.resolvePathKey(call)
        when (val result = store.runTask { store.rename(callerId, nameVal) }) {
            is PlaylistUpdated -> {
                call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "name" to result.value.name)))
            }
            is PlaylistFailure -> nameService.respondFailure(call, result.error)
        }
    }
}
