package unnamed

import android.content.Context
import com.garmevel.controller.system.`DownloadManager$DownloadConfig$$serializer`
import com.garmevel.notify.NotifyEvent
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.io.File
import java.util.UUID

/** The service behind the /api/downloads routes; the group's handlers take it. */
class DownloadService(context: Context, notifier: suspend (NotifyEvent) -> Unit) {
    val internals = Aria2Manager(context, notifier).apply { start() }

    suspend fun list(call: ApplicationCall) {
        val tasks = internals.tasks.values.sortedBy { it.createdAt }.map { DownloadMaps.taskToMap(it) }
        call.respond(ResponseFactory.toJsonElement(mapOf("tasks" to tasks)))
    }

    /** Body url, and optional file_name, connections and speed_limit (bytes/s). */
    suspend fun add(call: ApplicationCall) {
        val body = call.receiveJsonObject()
        val url = body["url"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        val scheme = url.substringBefore(":").lowercase()
        val protocol = when {
            scheme == "magnet" -> "magnet"
            url.substringBefore("?").endsWith(".torrent") -> "bt"
            else -> scheme
        }
        if (protocol !in setOf("http", "https", "ftp", "sftp", "magnet", "bt")) {
            return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "不支持的下载地址")
        }
        val fileName = body["file_name"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        if (fileName.contains("/") || fileName.contains("\\")) {
            return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "文件名不合法")
        }
        val task = DownloadTask2(
            id = UUID.randomUUID().toString().substring(0, 8), url = url, fileName = fileName,
            savePath = fileName.ifBlank { null }?.let { "${internals.config.saveDir}/$it" }.orEmpty(), protocol = protocol,
        )
        internals.tasks[task.id] = task
        internals.saveState()
        val connections = body["connections"]?.jsonPrimitive?.intOrNull
        val speedLimit = body["speed_limit"]?.jsonPrimitive?.longOrNull
        internals.scope.launch { startDownload(internals, task, connections, speedLimit) }
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "task" to DownloadMaps.taskToMap(task))))
    }

    private suspend fun task(call: ApplicationCall): DownloadTask2? {
        val task = internals.tasks[call.parameters["id"].orEmpty()]
        if (task == null) call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "任务不存在")
        return task
    }

    suspend fun pause(call: ApplicationCall) {
        val task = task(call) ?: return
        if (task.status != "downloading" && task.status != "pending") {
            return call.respondWithError(HttpStatusCode.Conflict, "INVALID_STATE", "任务未在下载")
        }
        task.gid?.let { internals.client.call("aria2.forcePause", listOf(JsonPrimitive(it))) }
        task.status = "paused"
        task.speed = 0L
        internals.saveState()
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }

    /** A paused task continues in the engine; a failed one, or one the engine no longer holds, is submitted again. */
    suspend fun resume(call: ApplicationCall) {
        val task = task(call) ?: return
        if (task.status != "paused" && task.status != "error") {
            return call.respondWithError(HttpStatusCode.Conflict, "INVALID_STATE", "任务无需继续")
        }
        val gid = task.gid
        val resumed = task.status == "paused" && gid != null &&
            runCatching { internals.client.call("aria2.unpause", listOf(JsonPrimitive(gid))) }.isSuccess
        if (resumed) {
            task.status = "downloading"
        } else {
            task.gid = null
            task.error = null
            internals.restoreTask(task.id)
        }
        internals.saveState()
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }

    /** ?delete_files=true also deletes the downloaded files, once the task has a file name (else the candidates would name the save folder). */
    suspend fun remove(call: ApplicationCall) {
        val task = task(call) ?: return
        task.gid?.let { gid ->
            runCatching { internals.client.call("aria2.forceRemove", listOf(JsonPrimitive(gid))) }
            runCatching { internals.client.call("aria2.removeDownloadResult", listOf(JsonPrimitive(gid))) }
            internals.client.forget(gid)
        }
        internals.tasks.remove(task.id)
        internals.saveState()
        if (call.request.queryParameters["delete_files"] == "true" && task.fileName.isNotBlank()) {
            @Suppress("UNCHECKED_CAST")
            internals.scope.launch(block = DownloadFileHandler(task, internals, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        }
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }

    /** The task's files as the engine lists them, or its saved file once it completed (or the engine no longer holds it). */
    suspend fun files(call: ApplicationCall) {
        val task = task(call) ?: return
        val gid = task.gid
        val listed = if (gid == null || task.status == "completed") null else runCatching {
            internals.client.call("aria2.getFiles", listOf(JsonPrimitive(gid)))!!.jsonArray.map { it.jsonObject }.map {
                mapOf(
                    "path" to it["path"]?.jsonPrimitive?.contentOrNull,
                    "length" to it["length"]?.jsonPrimitive?.contentOrNull?.toLongOrNull(),
                    "completed_length" to it["completedLength"]?.jsonPrimitive?.contentOrNull?.toLongOrNull(),
                    "selected" to (it["selected"]?.jsonPrimitive?.contentOrNull == "true"),
                )
            }
        }.getOrNull()
        val files = listed ?: File(task.savePath).takeIf { it.isFile }?.let {
            listOf(mapOf("path" to it.absolutePath, "length" to it.length(), "completed_length" to it.length(), "selected" to true))
        }.orEmpty()
        call.respond(ResponseFactory.toJsonElement(mapOf("id" to task.id, "files" to files)))
    }

    suspend fun getConfig(call: ApplicationCall) {
        call.respond(ResponseFactory.toJsonElement(DownloadMaps.configToMap(internals.config)))
    }

    /** Body: any configToMap keys; the engine restarts on the new settings. */
    suspend fun saveConfig(call: ApplicationCall) {
        val body = call.receiveJsonObject()
        val current = Aria2Manager.json.encodeToJsonElement(`DownloadManager$DownloadConfig$$serializer`, internals.config).jsonObject
        val changes = body.mapKeys { (key, _) -> key.replace(Regex("_([a-z0-9])")) { it.groupValues[1].uppercase() } }
        val config = try {
            Aria2Manager.json.decodeFromJsonElement(`DownloadManager$DownloadConfig$$serializer`, JsonObject(current + changes)) as DownloadConfig
        } catch (e: Exception) {
            return call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "配置不合法：${e.message}")
        }
        if (config.maxConcurrent < 1 || config.maxConnectionsPerServer !in 1..16 || config.saveDir.isBlank()) {
            return call.respondWithError(HttpStatusCode.BadRequest, "OUT_OF_RANGE", "配置超出范围")
        }
        internals.config = config
        internals.saveState()
        internals.restart()
        call.respond(ResponseFactory.toJsonElement(DownloadMaps.configToMap(config) + mapOf("success" to true)))
    }
}
