/*
 * Queues media files of one type (video, audio or image) for the Android media library and then
 * starts a catch-up refresh of the media index. The request's directories, or defaults, are
 * checked, and any that are left are walked on the IO dispatcher for paths that match the type's
 * MIME prefix. Those paths go to MediaScannerConnection in batches. The store's refresh job is
 * then replaced under a new generation number, and the reply lists the accepted directories and
 * the count of submitted files.
 */
package unnamed

import android.media.MediaScannerConnection
import android.os.Environment
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/**
 * 扫描媒体目录：查询参数 type = video / audio / image；body { dirs?: string[] }。
 *
 * 校验目录后在 IO 线程得到文件路径，分批交给 MediaScannerConnection 入媒体库，
 * 并安排 MediaIndexStore 追赶刷新，最后返回提交结果。
 */
class ScanMediaHandler(private val scanner: MediaAccessService) {

    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.call
        val type = MediaType.fromValue(call.request.queryParameters["type"])
        if (type == null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "type 必须是 video / audio / image", emptyMap())
            return
        }

        // dirs 缺省或为空时使用 fetchDefaultDirs 给出的默认目录
        val body = RequestHelpers.receiveJsonObject(call)
        // JSON null entries become null and are dropped; a non-array "dirs", or entries that are
        // objects or arrays, make jsonArray or jsonPrimitive throw.
        val dirs = body["dirs"]?.jsonArray?.map { it.jsonPrimitive.contentOrNull }?.mapNotNull { it }
        // An empty array counts as absent, so {"dirs": []} uses fetchDefaultDirs(type).
        val userDirs = dirs?.takeIf { it.isNotEmpty() } ?: scanner.fetchDefaultDirs(type)

        // 没有任何目录时回退到外置存储根目录；所有候选都去掉结尾的 /
        var candidates = userDirs.map { it.trimEnd('/') }
        if (candidates.isEmpty()) {
            // A Throwable or a null root leaves the list empty, which ends in the 400 response
            // below.
            val root = try { Environment.getExternalStorageDirectory()?.absolutePath } catch (e: Throwable) { null }
            candidates = listOfNotNull(root?.trimEnd('/'))
        }

        // 校验每个目录：规范路径须通过 isValidPath，且原路径不含 ..
        val valid = candidates.filter { d ->
            val real = try { File(d).canonicalPath } catch (e: Throwable) { null }
            // The ".." test runs on the raw string, so "/sdcard/../x" is rejected even if its
            // canonical path would pass isValidPath.
            real != null && MediaAccessService.isValidPath(real) && !d.contains("..")
        }
        if (valid.isEmpty()) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "没有可扫描的目录：外置存储不可用，请在本页指定目录", emptyMap())
            return
        }

        // 在 IO 线程处理这些目录，得到按 MIME 前缀筛选的文件路径
        val ext = when (type) {
            MediaType.VIDEO -> "video/"
            MediaType.AUDIO -> "audio/"
            MediaType.IMAGE -> "image/"
        }
        // The handler suspends until the file walk finishes on the IO dispatcher.
        val tasks = withContext(Dispatchers.IO) {
            InstallTask(valid, ext).run()
        }
        // 每批 200 个路径通知 MediaScannerConnection 入媒体库
        if (tasks.isNotEmpty()) {
            // Batches of 200 mean 450 paths give three scanFile calls (200, 200, 50); MIME types
            // and callback are null.
            for (chunk in tasks.chunked(200)) {
                MediaScannerConnection.scanFile(scanner.context, chunk.toTypedArray(), null, null)
            }
        }

        // 取消上一次刷新任务，异步启动新一轮追赶刷新
        val store = scanner.store
        val keys = MediaIndexStore.sourceKeys
        // Incrementing before launching gives the new job a generation higher than any earlier
        // job, and that value is passed to refreshSources.
        val generation = store.generation.incrementAndGet()
        // The previous job is cancelled before its reference is replaced, so it is not left
        // running with nothing pointing to it.
        store.refreshJob?.cancel()
        store.refreshJob = store.scope.launch { store.refreshSources(keys, generation) }

        AppLog.info("MediaIndexStore", "已安排扫描追赶刷新：${keys.joinToString("/") { it.value }}")
        AppLog.info("MediaRoutes", "已提交媒体扫描(${type.value}): ${tasks.size} 个文件, ${valid.size} 个目录")
        // "truncated" is true once the count reaches 5000, so 5000 gives true and 4999 gives
        // false.
        call.respond(ResponseFactory.toJsonElement(mapOf(
            "success" to true,
            "type" to type.value,
            "dirs" to valid,
            "submitted" to tasks.size,
            "truncated" to (tasks.size >= 5000),
        )))
    }
}
