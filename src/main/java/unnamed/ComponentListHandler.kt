package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The component list.
internal suspend fun PipelineContext<Unit, ApplicationCall>.componentListHandler(source: ComponentService) {
    // Only "true", in any case, forces a refresh; any other value or no parameter means false.
    val forceRefresh = context.request.queryParameters["refresh"]?.equals("true", ignoreCase = true) == true
    val packageLists = withContext(Dispatchers.IO) { PackageListCollector(source, forceRefresh) }
    // With map plus, status fields win on a key clash, so they can override "components" or
    // "max_upload_bytes".
    val payload = ResponseFactory.toJsonElement(
        mapOf(
            "components" to packageLists,
            // 96 MiB
            "max_upload_bytes" to ComponentService.MAX_UPLOAD
        ) + source.statusFields()
    )
    context.respond(payload)
}

