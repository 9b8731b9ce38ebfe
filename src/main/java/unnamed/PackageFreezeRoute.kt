/*
 * Freezes a package on request: reads packageName from the JSON body, rejects a missing or blank
 * name with 400, then asks the app service's packageFreezer to freeze it and echoes the outcome.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PackageFreezeRoute(private val routes: AppService) {
    suspend operator fun PipelineContext<Unit, ApplicationCall>.invoke() {
        // Parse and validate request body
        val obj = call.receiveJsonObject()

        // A missing key and a JSON null both fall back to "", so both are caught by the blank
        // check below.
        val packageName: String = obj["packageName"]?.let { val p = it.jsonPrimitive; if (p is JsonNull) null else p.contentOrNull } ?: ""

        // Validate request body
        if (packageName.isBlank()) {
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "packageName is required", emptyMap())
            return
        }


        // Execute business logic
        val frozen = routes.packageFreezer.freeze(packageName)
        // The reply uses the default status even when freeze returns false; only "success" carries
        // the result.
        val responseData = ResponseFactory.toJsonElement(mapOf(
            "success" to frozen,
            "action" to "freeze",
            "packageName" to packageName
        ))

        // Send response
        call.respond(responseData)
    }
}
