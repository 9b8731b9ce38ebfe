/*
 * Serves admin endpoints for the task scheduler and the rule engine. It lists tasks or rules
 * sorted by id, returns one rule's logs and clears either store. Each clear empties the in-memory
 * collections first and then calls the save methods, so what gets persisted is the emptied state.
 * The rule endpoints tolerate a null ruleEngine and answer with empty results.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

class TaskRuleLogHandler(private val owner: MirrorModule) {
    suspend fun clearTasks(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val scheduler = owner.taskConfig
        scheduler.tasks.clear()
        scheduler.pending.clear()
        scheduler.history.clear()
        // The saves run after all three clears, so each file is written from an empty collection;
        // saving first would persist the old contents.
        scheduler.saveTasks()
        scheduler.savePending()
        scheduler.saveHistory()
        AppLog.info("TaskScheduler", "All tasks cleared")
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }

    suspend fun listTasks(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val tasks = owner.taskConfig.tasks.values.sortedWith(compareBy { it.id })
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("tasks" to tasks, "count" to tasks.size)))
    }

    suspend fun listRules(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        // A null ruleEngine gives an empty list and count 0 rather than an error.
        val rules = owner.ruleEngine?.rules?.values?.sortedWith(compareBy { it.id }) ?: emptyList()
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("rules" to rules, "count" to rules.size)))
    }

    suspend fun getRuleLogs(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        // A missing id becomes an empty string, and an unknown id returns empty logs with count 0
        // rather than a 404.
        val ruleId = pipelineContext.context.parameters["id"] ?: ""
        val logs = owner.ruleEngine?.rules?.get(ruleId)?.logs ?: emptyList()
        pipelineContext.context.respond(ResponseFactory.toJsonElement(mapOf("logs" to logs, "count" to logs.size)))
    }

    suspend fun clearRules(pipelineContext: PipelineContext<Unit, ApplicationCall>) {
        val engine = owner.ruleEngine
        // Without an engine nothing is cleared or saved, yet the response still reports success
        // true.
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
