/*
 * Handles a request to mark notifications read. It reads a JSON body and pulls out optional id,
 * type and level filters plus an unread-only flag. It passes these to the battery reporter held as
 * the service state, then responds with a success flag and the update result.
 */
package unnamed

import kotlinx.serialization.json.booleanOrNull
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

internal suspend fun PipelineContext<Unit, ApplicationCall>.notificationsHandler(source: NotificationService) {
    val payload = context.receiveJsonObject()
    // A missing or non-array ids field gives null, and array elements that are not numbers are
    // dropped, so [1, "x", 3] becomes [1, 3].
    val ids = (payload["ids"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.longOrNull }
    // Blank strings count as absent, so only non-blank filters reach markNotificationsRead.
    val type = payload["type"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
    val level = payload["level"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
    // Defaults to true when the field is absent or not a boolean
    val unreadOnly = payload["unreadOnly"]?.jsonPrimitive?.booleanOrNull ?: true

    val service = source.state as BatteryReporter
    val result = service.markNotificationsRead(ids, type, level, unreadOnly)
    // The updated field carries whatever markNotificationsRead returned, next to a fixed success
    // flag.
    val responsePayload = ResponseFactory.toJsonElement(mapOf("success" to true, "updated" to result))
    context.respond(responsePayload)
}
