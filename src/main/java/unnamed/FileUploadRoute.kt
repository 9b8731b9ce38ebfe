/*
 * Receives a multipart upload and passes each file part to the file service, together with the
 * directory named by the "path" form field; the service reports a saved path and size. The route
 * replies with those values. It returns 400 when no file was saved or when the service throws
 * IllegalArgumentException, and 500 for any other failure.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

internal suspend fun PipelineContext<Unit, ApplicationCall>.fileUploadRoute(service: FileService) {
    val call = context
    try {
        val multipart = call.receive<MultiPartData>()
        // Parts are handled in arrival order, so a "path" field sent after the file part is not
        // yet set when saveUpload runs, and the service receives an empty target.
        var targetPath = ""
        var savedPath = ""
        var totalSize = 0L

        // The form field names the target directory; the file part is stored there by the service
        multipart.forEachPart { part ->
            when (part) {
                is PartData.FormItem -> if (part.name == "path") targetPath = part.value
                is PartData.FileItem -> {
                    // When several file parts arrive, each one is saved, but only the last one's
                    // path and size are kept for the reply.
                    val saved = service.saveUpload(targetPath, part)
                    savedPath = saved.path
                    totalSize = saved.size
                }
                else -> Unit
            }
            // Every part is disposed after it is handled, including form items and other kinds, so
            // its resources are released before the next part is read.
            part.dispose()
        }

        // savedPath keeps its initial empty value when no file part was saved.
        if (savedPath.isNotEmpty()) {
            call.respond(
                ResponseFactory.toJsonElement(
                    mapOf(
                        "success" to true,
                        "path" to savedPath,
                        "size" to totalSize
                    )
                )
            )
        } else {
            call.respondWithError(
                HttpStatusCode.BadRequest,
                "BAD_REQUEST",
                "No file received",
                emptyMap()
            )
        }
    } catch (e: IllegalArgumentException) {
        call.respondWithError(
            HttpStatusCode.BadRequest,
            "BAD_REQUEST",
            e.message ?: "Invalid target path",
            emptyMap()
        )
    } catch (e: Exception) {
        call.respondWithError(
            HttpStatusCode.InternalServerError,
            "INTERNAL_ERROR",
            "Upload failed: ${e.message}",
            emptyMap()
        )
    }
}
