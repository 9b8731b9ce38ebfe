package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.Continuation

/*
 * The /api/tasks handlers that ItemRoutes registers besides TaskRuleLogHandler and TaskResultHandler:
 * a task's logs, create, update and delete.
 */

/** A task from the request body; null (after a 400) when the body does not make one. */
private suspend fun ApplicationCall.taskFrom(body: JsonObject): ScheduledTask? {
    val task = runCatching { TaskScheduler.json.decodeFromJsonElement(ScheduledTask.serializer(), body) }.getOrNull()
        ?.takeIf { it.name.isNotBlank() && (it.cron == null || CronParser.parse(it.cron) != null) && it.hour in 0..23 && it.minute in 0..59 }
    if (task == null) respondWithError(HttpStatusCode.BadRequest, "INVALID_PARAMS", "Invalid task: name, cron or time")
    return task
}

class GetLogsHandler(private val owner: TaskScheduler, unused: Continuation<*>?) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val id = ctx.call.parameters["id"] ?: ""
        val logs = owner.history.filter { it.taskId == id }.reversed()
        ctx.call.respond(ResponseFactory.toJsonElement(mapOf("logs" to logs, "count" to logs.size)))
    }
}

class CreateHandler(private val owner: TaskScheduler, unused: Continuation<*>?) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val body = JsonObject(ctx.call.receiveJsonObject() - "id" - "createdAt")
        val task = ctx.call.taskFrom(body) ?: return
        owner.tasks[task.id] = task
        owner.saveTasks()
        AppLog.info("TaskScheduler", "Task created: ${task.name} (${task.id})")
        ctx.call.respond(ResponseFactory.toJsonElement(task))
    }
}

class UpdateHandler(private val owner: TaskScheduler, unused: Continuation<*>?) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val id = ctx.call.parameters["id"] ?: ""
        val old = owner.tasks[id] ?: return ctx.call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "Task not found")
        val merged = TaskScheduler.json.encodeToJsonElement(ScheduledTask.serializer(), old) as JsonObject
        val task = ctx.call.taskFrom(JsonObject(merged + (ctx.call.receiveJsonObject() - "id" - "createdAt"))) ?: return
        owner.tasks[id] = task
        // A changed schedule may fire again.
        owner.dailyFired.remove(id)
        owner.cronFired.remove(id)
        owner.saveTasks()
        ctx.call.respond(ResponseFactory.toJsonElement(task))
    }
}

class TaskRemoveHandler(private val owner: TaskScheduler, unused: Continuation<*>?) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val id = ctx.call.parameters["id"] ?: ""
        owner.tasks.remove(id) ?: return ctx.call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "Task not found")
        owner.dailyFired.remove(id)
        owner.cronFired.remove(id)
        owner.saveTasks()
        ctx.call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }
}
