/*
 * Returns one rule as JSON by its path id, or a 404 error when no engine is set or it holds no
 * rule under that id.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

internal class RuleLookupHandler(private val ruleService: RuleEngineHolder) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.context
        // A missing id is turned into an empty string and looked up like any other key.
        val id = call.parameters["id"].orEmpty()
        val rule = (ruleService.engine as RuleEngine?)?.rules?.get(id)
        if (rule != null) {
            call.respond(ResponseFactory.toJsonElement(rule))
        } else {
            RequestHelpers.respondWithError(call, HttpStatusCode.NotFound, "NOT_FOUND", "Rule not found")
        }
    }
}
