/*
 * Handles a request to remove a package by name. It first checks the update guard, then reads
 * "packageName" from the JSON body and validates it. The name is passed to the package freezer.
 * The freezer's result becomes either a 200 response with success and message or a 500 error
 * carrying the same message.
 */
package unnamed

import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class PackageNameHandler(private val routes: AppService) {
    suspend fun handle(pipeline: PipelineContext<kotlin.Unit, ApplicationCall>) {
        val context = pipeline.context
        // When the guard returns true, the handler stops before reading the body.
        if (UpdateGuard.checkNotInProgress(context)) {
            return
        }
        val body = RequestHelpers.receiveJsonObject(context)
        // An absent key and a JSON null both become an empty string, so they reach the same 400
        // response as a blank name.
        val packageNameElement = body.get("packageName") as JsonElement?
        val packageName = if (packageNameElement != null) {
            val primitive = packageNameElement.jsonPrimitive
            (if (primitive is JsonNull) null else primitive.content) ?: ""
        } else {
            ""
        }
        // isBlank also rejects whitespace-only names such as "  ", not just empty ones.
        if (packageName.isBlank()) {
            RequestHelpers.respondWithError(context, HttpStatusCode.BadRequest, "BAD_REQUEST", "packageName is required", emptyMap())
        } else {
            val result = routes.packageFreezer.removePackage(packageName)
            if (result.success) {
                val json = ResponseFactory.toJsonElement(mapOf(
                    Pair("success", result.success),
                    Pair("message", result.message)
                ))
                context.respond(HttpStatusCode.OK, json)
            } else {
                val errorMessage = result.message
                // The freezer's own message becomes the error text, under the OPERATION_FAILED
                // code with status 500.
                RequestHelpers.respondWithError(context, HttpStatusCode.InternalServerError, "OPERATION_FAILED", errorMessage, emptyMap())
            }
        }
    }
}
