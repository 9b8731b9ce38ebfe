/*
 * Handles a request to test a storage source configuration. The JSON body is parsed into a config
 * by StorageService, validated, and then tested. A successful test answers with a JSON object
 * holding success, message and latency_ms. A parse exception or a validation error each answer 400
 * and end the handler early, so at most one response is sent.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConnectionTestHandler(private val validator: StorageService) {

    val handle: suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit =
        rpc@{
            val call = context
            val body = call.receiveJsonObject()

            // Any exception from parseConfig becomes a 400 with code BAD_REQUEST. If the exception
            // has no message, the template writes "Invalid config: null".
            val config = try {
                validator.parseConfig(body)
            } catch (e: Exception) {
                call.respondWithError(
                    HttpStatusCode.BadRequest,
                    "BAD_REQUEST",
                    "Invalid config: ${e.message}",
                    emptyMap(),
                )
                return@rpc
            }

            // A null result means the config passed. Otherwise the pair's first value is sent as
            // the error code and its second as the message.
            val validationError = validator.validateConfig(config)
            if (validationError != null) {
                call.respondWithError(
                    HttpStatusCode.BadRequest,
                    validationError.first,
                    validationError.second,
                    emptyMap(),
                )
                return@rpc
            }

            // The test runs on Dispatchers.Default, and the handler suspends until it returns its
            // success, message and latency.
            val result = withContext(Dispatchers.Default) {
                validator.testSource(config)
            }

            call.respond(
                ResponseFactory.toJsonElement(
                    mapOf(
                        "success" to result.success,
                        "message" to result.message,
                        "latency_ms" to result.latencyMs,
                    ),
                )
            )
        }
}
