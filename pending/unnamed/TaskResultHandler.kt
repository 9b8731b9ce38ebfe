package unnamed

import io.ktor.server.application.call
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class TaskResultHandler(
    private val owner: MirrorModule
) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>, unused: Unit) {
        val taskId = context.call.parameters["id"] ?: ""
        // This throws ClassCastException if taskStore is not a TaskConfig.
        val store = owner.taskStore as TaskConfig
        val taskEntry = store.writeFilesystem[taskId]
        if (taskEntry != null) {
            val responseValue = ResponseFactory.toJsonElement(taskEntry)
            context.call.respond(responseValue)
        } else {
            // An unknown id answers 404 with code NOT_FOUND and no extra details.
            RequestHelpers.respondWithError(context.call, HttpStatusCode.NotFound, "NOT_FOUND", "Task not found", emptyMap())
        }
    }
}
