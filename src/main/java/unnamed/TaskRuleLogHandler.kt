/*
 * Serves list and clear endpoints for a TaskScheduler's tasks and its optional rule engine. The
 * handler object itself is the route callback, and the kind fixed at construction picks the method
 * to run. Clear operations empty the in-memory collections first, then persist them through the
 * save methods, then report success.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlin.coroutines.Continuation

class TaskRuleLogHandler(private val owner: TaskScheduler, private val kind: Int = 0) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    /** ItemRoutes' form: kind 0 lists tasks, 1 clears them, 2 lists rules, 3 a rule's logs, 4 clears rules. */
    constructor(owner: TaskScheduler, unused: Continuation<*>?, kind: Int) : this(owner, kind)

    /**
     * Any kind other than 0 to 3, not just 4, falls through to clearRules.
     */
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) = when (kind) {
        0 -> listTasks(ctx)
        1 -> clearTasks(ctx)
        2 -> listRules(ctx)
        3 -> getRuleLogs(ctx)
        else -> clearRules(ctx)
    }

    suspend fun clearTasks(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val scheduler = owner
        // All three collections are emptied before any save call, so each save writes the cleared
        // state.
        scheduler.tasks.clear()
        scheduler.pending.clear()
        scheduler.history.clear()
        scheduler.saveTasks()
        scheduler.savePending()
        scheduler.saveHistory()
        AppLog.info("TaskScheduler", "All tasks cleared")
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }

    suspend fun listTasks(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        // Tasks are sorted by id so the order stays stable between calls.
        val tasks = owner.tasks.values.sortedWith(compareBy { it.id })
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("tasks" to tasks, "count" to tasks.size)))
    }

    suspend fun listRules(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        // With no rule engine, the response is an empty list with count 0 rather than an error.
        val rules = owner.ruleEngine?.rules?.values?.sortedWith(compareBy { it.id }) ?: emptyList()
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("rules" to rules, "count" to rules.size)))
    }

    suspend fun getRuleLogs(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val ruleId = pipelineContext.context.parameters["id"] ?: ""
        // An unknown or missing id yields an empty log list with count 0, not a 404.
        val logs = owner.ruleEngine?.rules?.get(ruleId)?.logs ?: emptyList<Any>()
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("logs" to logs, "count" to logs.size)))
    }

    suspend fun clearRules(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val engine = owner.ruleEngine
        // Without a rule engine nothing is cleared, yet the response still reports success.
        if (engine != null) {
            engine.rules.clear()
            engine.states.clear()
            engine.history.clear()
            engine.saveRules()
            engine.saveStates()
            AppLog.info("ConditionEngine", "All rules cleared")
        }
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }
}
