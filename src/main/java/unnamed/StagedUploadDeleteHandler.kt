/*
 * Retries a staged upload job named by job_id in the request body. A job that is not active and
 * still has its staged file has cancelled cleared and is enqueued again. A job whose file is gone
 * is treated as missing, and that case and an unknown id both answer 409. An active job is left
 * untouched and reported as a success.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

suspend fun PipelineContext<Unit, ApplicationCall>.handleUploadRetry(service:FileService) {
    val call = context

    val body = call.receiveJsonObject()
    val jobId = body["job_id"]?.jsonPrimitive?.contentOrNull.orEmpty()

    val uploads = service.uploads
    var job = uploads.jobs[jobId]
    // An idle job is requeued only while its staged file still exists
    if (job != null && !job.isActive) {
        if (job.file().isFile) {
            job.cancelled = false
            uploads.enqueue(job)
        } else {
            job = null
        }
    }
    if (job == null) {
        call.respondWithError(
            HttpStatusCode.Conflict,
            "CONFLICT",
            "暂存文件已清理或作业不存在，请重新上传",
        )
        return
    }

    // The success body carries describeJob's view of the job, whether it was just requeued or was
    // already active.
    call.respond(
        ResponseFactory.toJsonElement(
            mapOf(
                "success" to true,
                "job" to service.describeJob(job)
            )
        )
    )
}
