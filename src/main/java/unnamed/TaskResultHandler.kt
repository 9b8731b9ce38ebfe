package unnamed

import io.ktor.server.application.call
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlin.coroutines.Continuation

class TaskResultHandler(
    private val owner: TaskScheduler
) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    constructor(owner: TaskScheduler, unused: Continuation<*>?) : this(owner)

    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) = handle(ctx, subject)

    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>, unused: Unit) {
        val taskId = context.call.parameters["id"] ?: ""
        val store = owner
        val taskEntry = store.tasks[taskId]
        if (taskEntry != null) {
            val responseValue = ResponseFactory.toJsonElement(taskEntry)
            context.call.respond(responseValue)
        } else {
            // An unknown id answers 404 with code NOT_FOUND and no extra details.
            RequestHelpers.respondWithError(context.call, HttpStatusCode.NotFound, "NOT_FOUND", "Task not found", emptyMap())
        }
    }
}
