/*
 * Reads "apk_path" from the JSON request body and answers 400 when it is absent or JSON null.
 * Otherwise it asks the update manager to verify that APK and replies with the verdict and the
 * update status.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

class ApkPathHandler(
    private val mirror: UpdateService,
) {
    suspend operator fun invoke(context: PipelineContext<Unit, ApplicationCall> ) {
        val updater = mirror.updateManager
        val call = context.context
        val body = RequestHelpers.receiveJsonObject(call)
        // A JSON null value becomes Kotlin null, so an explicit null is rejected just like a
        // missing key.
        val apkPath = body.get("apk_path")?.let { element ->
            element.jsonPrimitive.let { primitive ->
                if (primitive is JsonNull) null else primitive.content
            }
        }
        if (apkPath == null) {
            RequestHelpers.respondWithError(
                call,
                HttpStatusCode.Companion.BadRequest,
                "BAD_REQUEST",
                "缺少 apk_path",
                emptyMap(),
            )
        } else {
            val ok = updater.verifyApk(apkPath)
            // The status is built after verifyApk returns, so it shows the state after
            // verification.
            val response = ResponseFactory.toJsonElement(
                mapOf(
                    "ok" to ok,
                    "status" to UpdateStatusMap.buildUpdateStatus(updater),
                )
            )
            call.respond(response)
        }
    }
}
