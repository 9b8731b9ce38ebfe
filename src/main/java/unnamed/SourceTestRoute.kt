/*
 * Tests whether an existing storage source could connect with a submitted config. It looks up the
 * source by id, parses the JSON body into a config, and puts back the stored password when the
 * body carries the mask. It then checks the protocol and runs validation, and finally lists the
 * root path as a live probe. Each failing step sends an error response and returns, so success is
 * sent only after the listing completes.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SourceTestRoute(
    private val registry: StorageService
) {
    suspend operator fun PipelineContext<Unit, ApplicationCall>.invoke(unit: Unit) {
        val id = context.parameters["id"] ?: ""
        val existing = withContext(Dispatchers.IO) { registry.findSource(id) }
        if (existing == null) {
            context.respondWithError(
                HttpStatusCode.NotFound, "NOT_FOUND",
                "Storage source not found: $id", emptyMap()
            )
            return
        }

        val body = context.receiveJsonObject()
        val parsed = try {
            registry.parseConfig(body)
        } catch (e: Exception) {
            context.respondWithError(
                HttpStatusCode.BadRequest, "BAD_REQUEST",
                "Invalid config: ${e.message}", emptyMap()
            )
            return
        }
        // A masked password means the stored one is kept.
        val config = if (parsed.password == "********") {
            parsed.copy(password = existing.password)
        } else {
            parsed
        }

        // The match is case-sensitive, so "FTP" is rejected here.
        if (config.protocol !in listOf("ftp", "webdav", "smb", "s3")) {
            context.respondWithError(
                HttpStatusCode.BadRequest, "BAD_REQUEST",
                "Unsupported protocol: ${config.protocol}", emptyMap()
            )
            return
        }

        // A non-null pair gives the error code (first) and the message (second).
        val validation = registry.validateConfig(config)
        if (validation != null) {
            context.respondWithError(
                HttpStatusCode.BadRequest,
                validation.first,
                validation.second,
                emptyMap(),
            )
            return
        }

        try {
            withContext(Dispatchers.IO) {
                registry.listRaw(config, "/")
            }
        } catch (e: IllegalArgumentException) {
            context.respondWithError(
                HttpStatusCode.NotFound, "NOT_FOUND",
                e.message ?: "Source not found", emptyMap()
            )
            return
        }

        // The listing result is discarded; reaching this line is what counts as success.
        context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }
}
