package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond

/** StatusPages runtime handler: logs and responds with a 500 JSON body for any unhandled exception. */
class StatusPagesHandler : suspend (ApplicationCall, Throwable) -> Unit {
    /** The form StatusPages calls: LambdaDispatcher kind 17 registers this for Throwable. */
    override suspend fun invoke(call: ApplicationCall, cause: Throwable) = handle(call, cause)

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
