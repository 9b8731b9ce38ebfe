/*
 * Finishes an upload session: it reads session_id from the JSON body, completes the session,
 * checks the part file's length against session.id, renames the part file to directory/prefix and
 * records a staged entry under the session's file name. If the upload directory sits exactly two
 * levels under the uploads staging directory, it decodes the source path, builds a remote path and
 * queues a push job. Otherwise it returns the local absolute path.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.util.Base64

/** 完成上传：校验大小、落盘、登记暂存，来源可识别时调度推送。 */
class UploadCompleteHandler(private val service: FileService) {

    suspend fun handle(call: PipelineContext<Unit, ApplicationCall>) {
        val ctx = call.context
        val body = RequestHelpers.receiveJsonObject(ctx)
        // A missing or JSON-null session_id becomes an empty id rather than failing here.
        val sessionId = body["session_id"]?.jsonPrimitive?.contentOrNull.orEmpty()
        // A null result means the session is unknown, which leads to the staged-record lookup or
        // 410 Gone.
        val session = service.sessions.complete(sessionId)
        if (session == null) {
            // 会话已不在：清掉过期暂存后查暂存记录，命中则按重复上传返回
            val now = service.sessions.clock()
            // Expired records are pruned before the lookup, so a record older than STAGED_TTL_MS
            // is never reported as a duplicate.
            service.sessions.staged.entries.removeAll { now - it.value.storedAt > STAGED_TTL_MS }
            service.sessions.staged[sessionId]?.let { hit ->
                return ctx.respond(ResponseFactory.toJsonElement(mapOf(
                    "success" to true, "path" to hit.path, "size" to hit.size,
                    "duplicate" to true,
                    // staged：路径是否为 remote: 形式
                    "staged" to hit.path.startsWith("remote:"),
                )))
            }
            RequestHelpers.respondWithError(ctx, HttpStatusCode.Gone, "NOT_FOUND",
                "上传会话不存在或已过期", emptyMap()); return
        }
        val partFile = session.partFile
        val actual = withContext(Dispatchers.IO) { partFile.length() }
        // session.id is the size the error message reports as declared, e.g. 1000 bytes received
        // against 1024 declared gives 400.
        if (actual != session.id) {
            // 大小不一致：删除会话，不落盘
            service.sessions.remove(session.fileName)
            RequestHelpers.respondWithError(ctx, HttpStatusCode.BadRequest, "BAD_REQUEST",
                "大小校验失败：已接收 $actual，声明 ${session.id}", emptyMap()); return
        }
        val target = File(session.directory, session.prefix)
        // renameTo signals failure by returning false rather than throwing.
        val moved = withContext(Dispatchers.IO) { partFile.renameTo(target) }
        if (!moved) {
            // 落盘失败：删除会话并报错
            service.sessions.remove(session.fileName)
            RequestHelpers.respondWithError(ctx, HttpStatusCode.InternalServerError, "OPERATION_FAILED",
                "落盘失败：目标目录可能已被删除或不可写", emptyMap()); return
        }
        // 上传目录形如 <暂存根>/<source_id>/<Base64Url(source_path)>：据此反查来源
        val uploads = service.uploads
        val uploadDir = File(session.directory)
        val encodedPath = uploadDir.name
        val sourceDir = uploadDir.parentFile
        // Example: with staging dir /data/staging and directory /data/staging/src1/L2E, dirName is
        // src1 and the decoded path is /a, giving the pair src1 to /a.
        val pushed: Pair<String, String>? = if (sourceDir != null) {
            val dirName = sourceDir.name
            val rootDir = uploadDir.parentFile?.parentFile
            // Absolute paths are compared as strings, so a differently spelled path to the same
            // place falls back to the local result.
            if (rootDir != null && rootDir.absolutePath == uploads.stagingDir.absolutePath &&
                dirName.isNotEmpty() && encodedPath.isNotEmpty()) {
                // Invalid Base64 makes runCatching yield null, so no push is scheduled.
                runCatching { String(Base64.getUrlDecoder().decode(encodedPath), Charsets.UTF_8) }
                    .getOrNull()?.let { dirName to it }
            } else null
        } else null
        val pair = pushed
        val sourceId = pair?.first
        val sourcePath = pair?.second
        val publicPath = if (sourceId != null && sourcePath != null) {
            val base = sourcePath.trimEnd('/')
            val name = session.prefix.trimStart('/')
            // A source path of /a/ with prefix f.txt joins to /a/f.txt, while a source path of /
            // trims to empty and joins to /f.txt.
            val joinedPath = if (base.isEmpty()) "/$name" else "$base/$name"
            PathResolver.buildRemotePath(sourceId, joinedPath)
        } else null
        // 登记暂存记录（供重复上传命中），移除会话，再清理过期暂存
        service.sessions.staged[session.fileName] =
            StagedUpload(publicPath ?: target.absolutePath, actual, service.sessions.clock())
        service.sessions.entries.remove(session.fileName)
        val now = service.sessions.clock()
        service.sessions.staged.entries.removeAll { now - it.value.storedAt > STAGED_TTL_MS }
        if (sourceId != null && sourcePath != null && publicPath != null) {
            // If no configured source has this id, the id itself serves as the label.
            val sourceLabel = service.storage.sources().find { it.id == sourceId }?.label ?: sourceId
            val resp = buildMap<String, Any> {
                put("success", true); put("path", publicPath); put("size", actual); put("staged", true)
                uploads.cleanup()
                // Nine random bytes encode to a 12-character URL-safe id without padding.
                val idBytes = ByteArray(9)
                uploads.random.nextBytes(idBytes)
                val jobId = Base64.getUrlEncoder().withoutPadding().encodeToString(idBytes)
                val job = PushJob(jobId, sourceId, sourceLabel, session.prefix, sourcePath,
                    publicPath, actual, target.absolutePath, uploads.clock())
                uploads.jobs[jobId] = job
                uploads.enqueue(job)
                // The push state is read right after enqueue.
                put("push_job_id", jobId); put("push_state", job.status.name)
            }
            ctx.respond(ResponseFactory.toJsonElement(resp))
        } else ctx.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "path" to target.absolutePath, "size" to actual)))
    }
}
