/*
 * Handles an unfreeze request by reading packageName from the JSON body. A missing or blank name
 * gets a 400 BAD_REQUEST error; any other name is passed to the owner's packageFreezer, and the
 * reply echoes success, action and packageName.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class PackageUnfreezeHandler(private val owner: AppService) {

    suspend fun handle(pipelineContext: PipelineContext<kotlin.Unit, ApplicationCall>) {
        val call = pipelineContext.context

        val body = RequestHelpers.receiveJsonObject(call)
        // A missing key or a JSON null both become an empty string, which the blank check below
        // then rejects.
        val packageName = body["packageName"]?.jsonPrimitive?.contentOrNull.orEmpty()
        if (packageName.isBlank()) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "packageName is required")
            return
        }
        val service = owner.packageFreezer

        // The boolean result is only echoed as success, so a false result still gets a normal
        // response and not an error status.
        val ok = service.unfreezePackage(packageName)
        val responseObject = ResponseFactory.toJsonElement(mapOf(
            "success" to ok,
            "action" to "unfreeze",
            "packageName" to packageName
        ))

        call.respond(responseObject)
    }
}
