/*
 * Looks up a rule by the id path parameter in the scheduler's rule engine and returns it as JSON,
 * or a 404 NOT_FOUND error when there is no engine or no such rule.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlin.coroutines.Continuation

internal class RuleLookupHandler(private val ruleService: TaskScheduler) : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    constructor(ruleService: TaskScheduler, unused: Continuation<*>?) : this(ruleService)

    /**
     * Lets the class serve as a suspend function value; the subject is ignored.
     */
    override suspend fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, subject: Unit) = invoke(ctx)

    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.context
        val id = call.parameters["id"].orEmpty()
        val rule = ruleService.ruleEngine?.rules?.get(id)
        if (rule != null) {
            call.respond(ResponseFactory.toJsonElement(rule))
        } else {
            RequestHelpers.respondWithError(call, HttpStatusCode.NotFound, "NOT_FOUND", "Rule not found")
        }
    }
}
