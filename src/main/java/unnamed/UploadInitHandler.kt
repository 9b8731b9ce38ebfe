/*
 * Starts a chunked upload. It validates the requested name and size and picks a target directory:
 * a local directory, or, for a `remote:` path, a local staging folder for that storage source. It
 * then either reports an existing resumable session or registers a new one in `manager.sessions`.
 * Before any new session is created, free space and the bytes already held by in-progress uploads
 * are checked. Every failure answers with an error and returns at once, so later steps can rely on
 * the earlier checks having passed.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.io.File
import java.util.Base64

class UploadInitHandler(private val manager: FileService) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, data: Unit) {
            val call = ctx.call

            val body = call.receiveJsonObject()
            // A missing or non-string path becomes empty, and `resolveLocal` decides whether that
            // is acceptable.
            val tmpPath = body["path"]?.jsonPrimitive?.contentOrNull ?: ""
            // Only the last path segment of the requested name is used
            val fileName = File(body["name"]?.jsonPrimitive?.contentOrNull ?: "").name.ifBlank { "" }
            // A missing or non-integer size becomes -1, which the range check rejects.
            val totalSize = body["size"]?.jsonPrimitive?.longOrNull ?: -1L

            if (fileName.isEmpty()) {
                call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "文件名不合法", emptyMap())
                return
            }
            if (fileName.endsWith(".ufipart")) {
                call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "文件名后缀不被允许", emptyMap())
                return
            }
            // Accepted sizes are 1 to 2147483648 bytes inclusive, which is 2 GiB, the 2048 MB in
            // the message.
            if (totalSize <= 0L || totalSize > 2147483648L) {
                call.respondWithError(
                    HttpStatusCode.BadRequest, "OUT_OF_RANGE",
                    "文件大小超出范围（上限 2048 MB）", emptyMap()
                )
                return
            }

            // Only the "remote:" prefix selects the remote branch; any other path is treated as
            // local.
            val isRemote = tmpPath.startsWith("remote:")

            // Each branch assigns these values exactly once; the local branch sets the remote-only
            // ones to empty strings and null.
            val tmpFilePath: String
            val sourceId: String
            val remoteDirPath: String
            val store: StorageProvider?

            if (!isRemote) {
                // `run` is inline, so the `return` inside it leaves `invoke`, not just the lambda.
                tmpFilePath = FileService.resolveLocal(tmpPath)
                    ?: run {
                        call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Invalid path", emptyMap())
                        return
                    }
                sourceId = ""
                remoteDirPath = ""
                store = null
            } else {
                // Only `RemotePathException` becomes a 400 here; any other exception from the
                // resolver propagates.
                val pair = try {
                    manager.resolver.resolve(tmpPath)
                } catch (e: RemotePathException) {
                    call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", e.message ?: "Invalid remote path", emptyMap())
                    return
                }
                val provider: StorageProvider = pair.source
                if (!provider.capabilities().contains(StorageCapability.UPLOAD)) {
                    call.respondWithError(
                        HttpStatusCode.BadRequest, "BAD_REQUEST",
                        "存储源「${provider.displayName()}」不支持上传", emptyMap()
                    )
                    return
                }

                // The source id is read from the raw path rather than from the resolver result,
                // and an empty id is rejected.
                val theSourceId = PathResolver.sourceIdOf(tmpPath)
                if (theSourceId.isNullOrEmpty()) {
                    call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "远程路径缺少 sourceId", emptyMap())
                    return
                }
                sourceId = theSourceId
                remoteDirPath = pair.path
                store = provider

                // Old staging data is cleaned up on the IO dispatcher before the staging folder is
                // looked up or created.
                withContext(Dispatchers.IO) { manager.cleanupStaging() }
                // Remote uploads are staged locally: one folder per source, named by the Base64 of the remote directory
                tmpFilePath = File(
                    File(manager.uploads.stagingDir, sourceId),
                    Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(pair.path.ifEmpty { "/" }.toByteArray(Charsets.UTF_8))
                ).absolutePath
            }

            val tmpDir = File(tmpFilePath)
            // `mkdirs` runs only if the path is not already a directory, and it returns false when
            // creation fails.
            val dirOk =
                withContext(Dispatchers.IO) { tmpDir.isDirectory || tmpDir.mkdirs() }

            if (!dirOk) {
                call.respondWithError(
                    HttpStatusCode.BadRequest, "BAD_REQUEST",
                    if (isRemote) "无法创建暂存目录" else "目标目录不存在且无法创建", emptyMap()
                )
                return
            }

            // A resumable session is matched by directory, name and size.
            val existing = withContext(Dispatchers.IO) { manager.findResumableSession(tmpFilePath, fileName, totalSize) }

            if (existing != null) {
                // A 4194304-byte (4 MiB) chunk size gives the resume index. With 10485760 bytes
                // received, `next_index` is 2.
                val response: JsonElement = ResponseFactory.toJsonElement(
                    mapOf(
                        "session_id" to existing.fileName,
                        "chunk_size" to 4194304L,
                        "received" to existing.partFileLength,
                        "next_index" to existing.partFileLength / 4194304L,
                        "file_name" to existing.prefix,
                        "renamed" to (existing.prefix != fileName),
                        "resumed" to true,
                        "remote" to isRemote,
                        "dest_path" to (
                            if (isRemote)
                                PathResolver.buildRemotePath(
                                    sourceId,
                                    remoteDirPath.trimEnd('/').let { p -> if (p.isEmpty()) "/${existing.prefix.trimStart('/')}" else "$p/${existing.prefix.trimStart('/')}" }
                                )
                            else
                                File(tmpFilePath, existing.prefix).absolutePath
                        )
                    )
                )

                call.respond(response)
                return
            }

            val freeSpace = withContext(Dispatchers.IO) { manager.usableSpace(tmpFilePath) }
            // A free-space value below 1 skips the space check entirely. Otherwise a 100 MiB file
            // needs 164 MiB free.
            if (1L <= freeSpace) {
                // Keep a 64 MB reserve on top of the file size
                val required = totalSize + 67108864L
                if (freeSpace < required) {
                    call.respondWithError(
                        HttpStatusCode(507, "Insufficient Storage"), "OPERATION_FAILED",
                        if (isRemote)
                            "设备暂存空间不足（需要 ${FileService.formatSize(required)}，可用 ${FileService.formatSize(freeSpace)}）"
                        else
                            "目标存储剩余空间不足（需要 ${FileService.formatSize(required)}，可用 ${FileService.formatSize(freeSpace)}）",
                        emptyMap()
                    )
                    return
                }
            }

            // For local uploads, the in-flight total is the sum of `partFileLength` over all
            // registered sessions after `prepare()`; for remote uploads it is the staged byte
            // count.
            val currentTotal: Long = if (!isRemote) {
                val sessions = manager.sessions
                sessions.prepare()
                sessions.entries.values.sumOf { it.partFileLength }
            } else {
                withContext(Dispatchers.IO) { manager.stagedBytes() }
            }
            // The combined limit is 4294967296 bytes (4 GiB). With 3 GiB already in progress, a
            // 1.5 GiB upload gets a 409.
            if (currentTotal + totalSize > 4294967296L) {
                call.respondWithError(
                    HttpStatusCode.Conflict, "CONFLICT",
                    "同时进行的上传占用过多，请等已有任务完成后再试", emptyMap()
                )
                return
            }

            // Remote names are made unique against the store's directory, with the staging folder
            // also passed in.
            val finalName: String = if (!isRemote || store == null) {
                withContext(Dispatchers.IO) { manager.uniqueLocalFileName(tmpDir, fileName) }
            } else {
                manager.uniqueRemoteFileName(store, remoteDirPath, tmpDir, fileName)
            }

            val sessions = manager.sessions
            sessions.prepare()
            // Evict the least recently active sessions while the registry is full
            while (sessions.entries.size >= sessions.maxSessions) {
                // `break` leaves the loop when there is nothing to evict, which stops it from
                // spinning if `maxSessions` is 0 or less. `remove` is called with the session's
                // `fileName`, which is also its registry key.
                val oldest = sessions.entries.values.minByOrNull { it.cachedLength } ?: break
                sessions.remove(oldest.fileName)
            }
            // Twelve random bytes encode to a 16-character URL-safe id with no padding.
            val idBytes = ByteArray(12)
            sessions.random.nextBytes(idBytes)
            val sessionId = Base64.getUrlEncoder().withoutPadding().encodeToString(idBytes)
            // Trailing slashes are stripped from the directory, and the session is stamped with
            // the registry clock.
            val session = PartFile(totalSize, sessionId, tmpFilePath.trimEnd('/'), finalName, sessions.clock())
            // The session is registered before the response is sent, so chunk requests that follow
            // can find it.
            sessions.entries[sessionId] = session

            val response: JsonElement = ResponseFactory.toJsonElement(
                mapOf(
                    "session_id" to sessionId,
                    "chunk_size" to 4194304L,
                    "received" to 0L,
                    "next_index" to 0L,
                    "file_name" to finalName,
                    "renamed" to (finalName != fileName),
                    "resumed" to false,
                    "remote" to isRemote,
                    "dest_path" to (
                        if (isRemote)
                            PathResolver.buildRemotePath(
                                sourceId,
                                remoteDirPath.trimEnd('/').let { p -> if (p.isEmpty()) "/${finalName.trimStart('/')}" else "$p/${finalName.trimStart('/')}" }
                            )
                        else
                            File(tmpFilePath, finalName).absolutePath
                    )
                )
            )

            call.respond(response)
        }
    }
