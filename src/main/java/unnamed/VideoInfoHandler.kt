/*
 * Serves a video's metadata as JSON for a request carrying a numeric id, keeping a file cache
 * under the app's files directory and probing the video with ffmpeg only when needed. Cached text
 * is used if present. Otherwise a companion ".fail" file holding an expiry time is checked, and
 * while that time lies ahead the request gets a not-found without probing. A fresh probe result is
 * cached and sent, while a failed probe writes a new marker. Text that doesn't parse as a JSON
 * object is deleted and probed once more.
 */
package unnamed

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import com.garmevel.media.FfmpegFrameExtractor
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

class VideoInfoHandler(private val provider: MediaAccessService) {
    suspend operator fun invoke(
        pipeline: PipelineContext<Unit, ApplicationCall>,
        unit: Unit
    ) {
        val call = pipeline.context
        val context = provider.appContext
        val videoIdParam = call.queryParam("id")
        // A missing id and a non-numeric one such as "abc" both end as null and get a 400.
        val videoId = videoIdParam?.toLongOrNull()
        if (videoId == null) {
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "缺少 id", emptyMap())
            return
        }
        val contentUri = ContentUris.withAppendedId(MediaAccessService.contentUri(MediaType2.VIDEO), videoId)
        val cacheDir = File(context.filesDir, "video_info")
        val cacheFile = cacheDir.resolve("$videoId.json")
        // For id 42 the cache is video_info/42.json and the marker is video_info/42.json.fail.
        val failCacheFile = File(cacheDir, "${cacheFile.name}.fail")
        var parsedJson: String? = null
        // Stays "cache" unless this request ran the probe and it succeeded.
        var actualSource: String = "cache"
        if (cacheFile.isFile) {
            parsedJson = withContext(Dispatchers.IO) { readTextSafe(cacheFile) }
        } else {
            if (failCacheFile.isFile) {
                val failCache = withContext(Dispatchers.IO) { failCacheFile.readFailCacheSafe() }
                // An unreadable or non-numeric marker reads as null and counts as expired, so the
                // probe goes ahead.
                if (failCache != null && failCache > System.currentTimeMillis()) {
                    call.respondWithError(
                        HttpStatusCode.NotFound,
                        "NOT_FOUND",
                        "无法解析此视频（冷却中，稍后自动重试）",
                        emptyMap()
                    )
                    return
                }
                // Deletes the expired marker before probing again; a new failure writes a fresh
                // one.
                withContext(Dispatchers.IO) { failCacheFile.delete() }
            }
            parsedJson = withContext(Dispatchers.IO) {
                extractVideoInfoWithLibrary(
                    context,
                    contentUri
                )
            }
            val json = parsedJson
            if (json == null) {
                withContext(Dispatchers.IO) {
                    failCacheFile.writeFailCacheSafe()
                }
                call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "无法解析此视频（损坏/不支持容器/ffmpeg 不可用）", emptyMap())
                return
            }
            actualSource = "ffmpeg"
            // A failed cache write is ignored, and the response is still sent.
            withContext(Dispatchers.IO) { writeTextSafe(cacheFile, json) }
        }
        // Text that is valid JSON but not an object, such as an array, fails the cast and yields
        // null too.
        val parsedObj: JsonObject? = parsedJson?.let { txt ->
            runCatching { Json.parseToJsonElement(txt) as JsonObject }.getOrNull()
        }

        if (parsedObj != null) {
            provider.respondWithInfo(call, videoId, parsedObj, actualSource)
            return
        } else {
            // 解析失败：删除缓存后重新提取
            withContext(Dispatchers.IO) { cacheFile.delete() }
        }

        parsedJson = withContext(Dispatchers.IO) {
            extractVideoInfoWithLibrary(context, contentUri)
        }
        val json2 = parsedJson
        if (json2 != null) {
            val obj = runCatching { Json.parseToJsonElement(json2) as JsonObject }.getOrNull()
            // The probe returned text that still isn't a JSON object, so no cache file or fail
            // marker is written.
            if (obj == null) {
                call.respondWithError(HttpStatusCode.InternalServerError, "INTERNAL_ERROR", "元信息解析失败", emptyMap())
                return
            }
            withContext(Dispatchers.IO) { writeTextSafe(cacheFile, json2) }
            provider.respondWithInfo(call, videoId, obj, "ffmpeg")
            return
        }
        withContext(Dispatchers.IO) {
            failCacheFile.writeFailCacheSafe()
        }
        call.respondWithError(HttpStatusCode.NotFound, "NOT_FOUND", "元信息解析失败", emptyMap())
    }
}

/** The video's facts from ffprobe as a JSON object's text; null when ffmpeg is missing or can't read it. */
fun extractVideoInfoWithLibrary(context: Context, uri: Uri): String? {
    // Checked first so that no file is resolved when ffmpeg is not available.
    if (!FfmpegFrameExtractor.isAvailable()) return null
    val file = MediaAccessService.fileOf(context, uri) ?: return null
    return runCatching { FfmpegFrameExtractor.probeVideoInfo(file.path) }.getOrNull()
}

fun readTextSafe(file: File): String? = runCatching { file.readText() }.getOrNull()

fun writeTextSafe(file: File, text: String) {
    // mkdirs creates video_info on the first write; any exception from it or the write is
    // discarded.
    runCatching { file.parentFile?.mkdirs(); file.writeText(text) }
}

/** The time (epoch ms) until which a failed video is not probed again. */
fun File.readFailCacheSafe(): Long? = runCatching { readText().trim().toLongOrNull() }.getOrNull()

/** Marks a failed probe for six hours (the video-info frame CacheFileTask writes now + 21600000). */
fun File.writeFailCacheSafe() = writeTextSafe(this, (System.currentTimeMillis() + 21_600_000L).toString())
