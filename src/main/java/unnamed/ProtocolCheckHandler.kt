/*
 * Checks a storage connection config sent as a JSON request body. The body is parsed into a
 * config, its protocol must be one of four names, and then the service validates it. Each failed
 * step answers 400 and returns, so service.source is reached only by a config that passes all
 * three checks.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProtocolCheckHandler(private val service: StorageService) {
    suspend operator fun invoke(context: PipelineContext<Unit, ApplicationCall>) {
        val call: ApplicationCall = context.context
        val body = RequestHelpers.receiveJsonObject(call)
        val config = try {
            service.parseConfig(body)
        } catch (cause: Exception) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid config: ${cause.message}", emptyMap())
            return
        }

        // The membership test compares exact strings, so a value such as "FTP" is rejected here
        // before validateConfig runs.
        if (config.protocol !in listOf("ftp", "webdav", "smb", "s3")) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "Unsupported protocol: ${config.protocol}", emptyMap())
            return
        }

        // Returns a (code, message) pair when the config is invalid, null otherwise
        val validationError = service.validateConfig(config)
        if (validationError != null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, validationError.first, validationError.second, emptyMap())
            return
        }

        // The source is built on Dispatchers.IO, and the call suspends until it finishes, so the
        // success reply always carries the description of a source that was built.
        val source = withContext(Dispatchers.IO) { service.source(config) }
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to true,
                    "source" to service.describeSource(source),
                ),
            ),
        )
    }
}
