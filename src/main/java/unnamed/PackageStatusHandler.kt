/*
 * Answers a request for a package's status. It reads the JSON body, requires a non-blank
 * packageName and passes it to services.packageFreezer.queryPackageStatus, which returns a success
 * flag and a message. Success sends 200 with both fields, failure sends a 500 OPERATION_FAILED
 * error, and a blank name gets a 400 before any query runs.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

class PackageStatusHandler(
    private val services: AppService
) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.call
        val args = RequestHelpers.receiveJsonObject(call)

        // A missing or JSON null value counts as an empty package name
        val packageElement = args["packageName"]
        val packageName = if (packageElement != null) {
            // jsonPrimitive throws if packageName holds a JSON object or array.
            val primitive = packageElement.jsonPrimitive
            // JsonNull is itself a primitive whose content is the text "null", so it is checked
            // first.
            val content = if (primitive is JsonNull) null else primitive.content
            content ?: ""
        } else {
            ""
        }

        // Whitespace-only names such as "  " are rejected too.
        if (packageName.isBlank()) {
            RequestHelpers.respondWithError(
                call,
                HttpStatusCode.BadRequest,
                "BAD_REQUEST",
                "packageName is required",
                emptyMap()
            )
            // Returning here stops the query from running once the 400 has been sent.
            return
        }

        val result = services.packageFreezer.queryPackageStatus(packageName)
        val success = result.first
        val message = result.second

        if (success) {
            val response = ResponseFactory.toJsonElement(
                mapOf(
                    "success" to success,
                    "message" to message
                )
            )
            call.respond(HttpStatusCode.OK, response)
        } else {
            // The message from a failed query becomes the error's message.
            RequestHelpers.respondWithError(call, HttpStatusCode.InternalServerError, "OPERATION_FAILED", message, emptyMap())
        }
    }
}
