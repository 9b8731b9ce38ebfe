package com.garmevel.media

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Frames and stream facts of media files from ffmpeg and ffprobe (Debian's ffmpeg package, on the PATH). */
class FfmpegFrameExtractor {
    companion object {
        fun isAvailable(): Boolean = listOf("ffmpeg", "ffprobe").all { name ->
            System.getenv("PATH").orEmpty().split(File.pathSeparator).any { File(it, name).canExecute() }
        }

        /** One JPEG frame at [seconds] (for an audio file its cover), scaled to fit [size] px on its longer side; 0 keeps its size. */
        fun frame(path: String, size: Int, seconds: Double): ByteArray? {
            val scale = if (size > 0) listOf("-vf", "scale='min($size,iw)':'min($size,ih)':force_original_aspect_ratio=decrease") else emptyList()
            // A seek, even to 0, loses an audio file's cover (a single picture packet).
            val seek = if (seconds > 0) listOf("-ss", seconds.toString()) else emptyList()
            return run(listOf("ffmpeg", "-nostdin", "-v", "error") + seek + listOf("-i", path, "-map", "0:v:0", "-frames:v", "1") +
                scale + listOf("-f", "image2", "-c:v", "mjpeg", "-y"))?.takeIf { it.isNotEmpty() }
        }

        /** A video's duration, container, picture and sound as a JSON object's text; null when it holds no video stream. */
        fun probeVideoInfo(path: String): String? {
            val out = run(listOf("ffprobe", "-v", "error", "-print_format", "json", "-show_format", "-show_streams", path)) ?: return null
            val probe = Json.parseToJsonElement(out.decodeToString()).jsonObject
            val streams = probe["streams"]?.jsonArray.orEmpty().map { it.jsonObject }
            fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.content
            val video = streams.firstOrNull { it.text("codec_type") == "video" && it["disposition"]?.jsonObject?.text("attached_pic") != "1" } ?: return null
            val audio = streams.firstOrNull { it.text("codec_type") == "audio" }
            val format = probe["format"]?.jsonObject
            val rate = video.text("avg_frame_rate")?.split('/')?.mapNotNull { it.toDoubleOrNull() }
            val info = mapOf(
                "duration_ms" to format?.text("duration")?.toDoubleOrNull()?.let { (it * 1000).toLong() },
                "container" to format?.text("format_name"), "bit_rate" to format?.text("bit_rate")?.toLongOrNull(),
                "width" to video.text("width")?.toIntOrNull(), "height" to video.text("height")?.toIntOrNull(),
                "video_codec" to video.text("codec_name"),
                "fps" to rate?.takeIf { it.size == 2 && it[1] > 0 }?.let { Math.round(it[0] / it[1] * 100) / 100.0 },
                "audio_codec" to audio?.text("codec_name"), "sample_rate" to audio?.text("sample_rate")?.toIntOrNull(),
                "channels" to audio?.text("channels")?.toIntOrNull(),
                "subtitle_tracks" to streams.count { it.text("codec_type") == "subtitle" },
            )
            return JsonObject(info.mapValues { (_, v) -> if (v is Number) JsonPrimitive(v) else JsonPrimitive(v as String?) }).toString()
        }

        /** Runs the command with an output file as its last argument (or its standard output); null unless it exits 0. An interrupt ends it. */
        private fun run(command: List<String>): ByteArray? {
            val out = File.createTempFile("ffmpeg", ".out")
            try {
                val toFile = command[0] == "ffmpeg"
                val process = ProcessBuilder(if (toFile) command + out.path else command)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .redirectOutput(if (toFile) ProcessBuilder.Redirect.DISCARD else ProcessBuilder.Redirect.to(out)).start()
                try {
                    if (process.waitFor() != 0) return null
                } catch (e: InterruptedException) {
                    process.destroyForcibly()
                    throw e
                }
                return out.readBytes()
            } finally {
                out.delete()
            }
        }
    }
}
