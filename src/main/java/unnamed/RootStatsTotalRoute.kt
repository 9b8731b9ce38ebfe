package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.RootStatsTotalRoute(self: SmsRuleValidator) {
    val store = self.context
    val call = context
    // Total and unread come from two separate store calls.
    call.respond(
        ResponseFactory.toJsonElement(
            mapOf(
                "total" to store.countTotal(),
                "unread" to store.countUnread()
            )
        )
    )
}
