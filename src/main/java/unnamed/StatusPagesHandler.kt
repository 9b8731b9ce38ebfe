package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond

/** StatusPages runtime handler: logs and responds with a 500 JSON body for any unhandled exception. */
class StatusPagesHandler {
    suspend fun handle(call: ApplicationCall, cause: Throwable) {
        AppLog.error("StatusPages", "Unhandled exception", cause)
        // The exception message is sent to the client. A fixed text is used only when the message
        // is null.
        call.respond(
            HttpStatusCode.InternalServerError,
            ResponseFactory.toJsonElement(mapOf("error" to (cause.message ?: "Internal Server Error")))
        )
    }
}
