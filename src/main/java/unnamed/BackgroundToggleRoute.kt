/*
 * Turns the background service on or off from the JSON body's `enabled` boolean. A missing or
 * unusable value answers 400. Otherwise the flag is saved to preferences, passed to the repository
 * and handed to the scheduler, in that order, and then echoed back.
 */
package unnamed

import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

internal class BackgroundToggleRoute(private val settings: BackgroundServiceController) {

  suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
    val call = context.context
    // An unreadable or malformed body is treated as an empty object
    val payload = runCatching {
      val root = Json.parseToJsonElement(call.receiveText()).jsonObject
      root
    }.getOrElse { JsonObject(emptyMap()) }

    // A malformed body, a missing key or a value not readable as a boolean all leave this null and
    // get the same 400.
    val enabled = payload["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull
    if (enabled == null) {
      RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "enabled (boolean) required", emptyMap())
      return
    }
    // None of the three targets is written when validation above fails; on success all receive the
    // same value.
    TextHelpers.putBooleanPref(settings.context.prefs, "background_service_enabled", enabled)
    settings.repository.setEnabled(enabled)
    settings.scheduler.invoke(enabled)
    val response = ResponseFactory.toJsonElement(
      mapOf(
        "ok" to true,
        "enabled" to enabled
      )
    )
    call.respond(response)
  }
}
