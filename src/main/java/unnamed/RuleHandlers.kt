package unnamed

import com.garmevel.core.scheduler.AutomationRuleSerializer
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.Continuation

/* The /api/rules handlers that ItemRoutes registers for create, update and delete. */

/** The engine, or null after a 503 when there is none. */
private suspend fun ApplicationCall.engineOf(owner: TaskScheduler): RuleEngine? =
    owner.ruleEngine ?: null.also { respondWithError(HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "Rule engine not available") }

/** A rule from the request body; null (after a 400) when the body does not make one. */
private suspend fun ApplicationCall.ruleFrom(body: JsonObject): AutomationRule? {
    val rule = runCatching { TaskScheduler.json.decodeFromJsonElement(AutomationRuleSerializer, body) }.getOrNull()
        ?.takeIf { it.name.isNotBlank() }
    if (rule == null) respondWithError(HttpStatusCode.BadRequest, "INVALID_PARAMS", "Invalid rule")
    return rule
}

class CreateRuleHandler(private val owner: TaskScheduler, unused: Continuation<*>?) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val engine = ctx.call.engineOf(owner) ?: return
        val rule = ctx.call.ruleFrom(JsonObject(ctx.call.receiveJsonObject() - "id" - "createdAt" - "logs")) ?: return
        engine.rules[rule.id] = rule
        engine.saveRules()
        AppLog.info("ConditionEngine", "Rule created: ${rule.name} (${rule.id})")
        ctx.call.respond(ResponseFactory.toJsonElement(rule))
    }
}

class UpdateRuleHandler(private val owner: TaskScheduler, unused: Continuation<*>?) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val engine = ctx.call.engineOf(owner) ?: return
        val id = ctx.call.parameters["id"] ?: ""
        val old = engine.rules[id] ?: return ctx.call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "Rule not found")
        val merged = TaskScheduler.json.encodeToJsonElement(AutomationRuleSerializer, old) as JsonObject
        val rule = ctx.call.ruleFrom(JsonObject(merged + (ctx.call.receiveJsonObject() - "id" - "createdAt" - "logs"))) ?: return
        engine.rules[id] = rule
        engine.states.remove(id)
        engine.saveRules()
        engine.saveStates()
        ctx.call.respond(ResponseFactory.toJsonElement(rule))
    }
}

class DeleteRuleRoute(private val owner: TaskScheduler, unused: Continuation<*>?) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        val engine = ctx.call.engineOf(owner) ?: return
        val id = ctx.call.parameters["id"] ?: ""
        engine.rules.remove(id) ?: return ctx.call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "Rule not found")
        engine.states.remove(id)
        engine.saveRules()
        engine.saveStates()
        ctx.call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }
}
