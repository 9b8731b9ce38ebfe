package com.garmevel.service

import android.Manifest
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.PrewarmCache

/**
 * Thumbnails, covers, video info, subtitles, the thumbnail prewarm and the media permissions from the started
 * app, over media files that ffmpeg makes for the test: a short video, an image, a tone with a cover and one without.
 */
@RunWith(RobolectricTestRunner::class)
class MediaThumbnailTest {
    private val root = Environment.getExternalStorageDirectory()
    private var app = StartedApp()

    init {
        listOf("Movies", "Pictures", "Music").forEach { File(root, it).mkdirs() }
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "1", "-pix_fmt", "yuv420p", "Movies/clip.mp4")
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=400x300", "-frames:v", "1", "Pictures/pic.png")
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-i", "Pictures/pic.png", "-map", "0", "-map", "1", "-c:v", "mjpeg",
            "-disposition:v", "attached_pic", "-id3v2_version", "3", "Music/tone.mp3")
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", "Music/plain.mp3")
        File(root, "Movies/broken.mp4").writeText("not a video")
        // On the device the media store has indexed them before; ids go by path: broken 1, clip 2, plain 3, tone 4, pic 5.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), listOf("Movies/clip.mp4", "Movies/broken.mp4", "Pictures/pic.png", "Music/tone.mp3", "Music/plain.mp3")
            .map { File(root, it).path }.toTypedArray(), null, null)
    }

    private fun ffmpeg(vararg args: String) =
        assertEquals(0, ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).directory(root).inheritIO().start().waitFor())

    /** Width and height from the JPEG's baseline frame header. */
    private fun jpegSize(b: ByteArray): Pair<Int, Int> {
        val i = (0 until b.size - 9).first { b[it] == 0xFF.toByte() && b[it + 1] == 0xC0.toByte() }
        fun u16(o: Int) = (b[o].toInt() and 0xFF shl 8) or (b[o + 1].toInt() and 0xFF)
        return u16(i + 7) to u16(i + 5)
    }

    @After
    fun stop() = app.stop()

    @Test
    fun thumbnailsAreFittedToTheirSizeAndTaggedBySize() {
        val (status, headers, jpeg) = app.fetch("/api/media/thumbnail?type=video&id=2")
        assertEquals(200, status)
        assertEquals("\"media-video-2-256\"", headers["etag"])
        assertEquals("ffmpeg", headers["x-thumb-source"])
        assertEquals("image/jpeg", headers["content-type"])
        assertEquals(256 to 192, jpegSize(jpeg))
        assertEquals(304, app.fetch("/api/media/thumbnail?type=video&id=2", mapOf("If-None-Match" to "\"media-video-2-256\"")).first)
        app.fetch("/api/media/thumbnail?type=image&id=5&size=4000").let { assertEquals("\"media-image-5-1024\"", it.second["etag"]); assertEquals(400 to 300, jpegSize(it.third)) }
        assertEquals(96 to 72, jpegSize(app.fetch("/api/media/thumbnail?type=image&id=5&size=50").third))
        assertEquals(200 to 150, jpegSize(app.fetch("/api/media/thumbnail?type=audio&id=4&size=200").third))
        assertEquals(404, app.fetch("/api/media/thumbnail?type=video&id=1").first)
        assertEquals(404, app.fetch("/api/media/thumbnail?type=video&id=99").first)
    }

    @Test
    fun theCoverOfATone() {
        val (status, headers, jpeg) = app.fetch("/api/media/cover/4")
        assertEquals(200, status)
        assertEquals("\"media-cover-4\"", headers["etag"])
        assertEquals(400 to 300, jpegSize(jpeg))
        assertEquals(304, app.fetch("/api/media/cover/4", mapOf("If-None-Match" to "\"media-cover-4\"")).first)
        assertEquals(404, app.fetch("/api/media/cover/3").first)
        assertTrue(File(RuntimeEnvironment.getApplication().filesDir, "covers/audio_cover_3.fail").isFile)
    }

    @Test
    fun videoInfoFromFfprobeThenFromItsCache() {
        val first = app.api("GET", "/api/media/video-info?id=2").second
        assertTrue(first, first.startsWith("""{"id":2,"source":"ffmpeg","info":{"duration_ms":1000,"container":"mov,mp4,m4a,3gp,3g2,mj2","""))
        assertTrue(first, first.contains(""""width":320,"height":240,"video_codec":"h264","fps":10.0,"audio_codec":null"""))
        assertEquals(first.replace("\"ffmpeg\"", "\"cache\""), app.api("GET", "/api/media/video-info?id=2").second)
        assertTrue(app.api("GET", "/api/media/video-info?id=1").second.contains("ffmpeg 不可用"))
        assertTrue(app.api("GET", "/api/media/video-info?id=1").second.contains("冷却中"))
    }

    @Test
    fun subtitlesAreSentAsUtf8AndTheSiblingsOfAVideoListed() {
        File(root, "Movies/clip.srt").writeBytes("1\n00:00:00,000 --> 00:00:01,000\n你好\n".toByteArray(charset("GB18030")))
        File(root, "Movies/clip.txt").writeText("x")
        File(root, "Movies/empty.vtt").writeText("")
        val (status, headers, text) = app.fetch("/api/media/subtitle?path=Movies/clip.srt")
        assertEquals(200, status)
        assertEquals("application/x-subrip; charset=UTF-8", headers["content-type"])
        assertTrue(text.decodeToString().endsWith("你好\n"))
        assertEquals(415, app.api("GET", "/api/media/subtitle?path=Movies/clip.txt").first)
        assertEquals(400, app.api("GET", "/api/media/subtitle?path=Movies/empty.vtt").first)
        assertEquals(400, app.api("GET", "/api/media/subtitle?path=/etc/passwd").first)
        val related = app.api("GET", "/api/media/related?path=Movies/clip.mp4").second
        assertEquals("""{"path":"${root.canonicalPath}/Movies/clip.mp4","scope":"matched","items":[{"name":"clip.srt","path":"${root.canonicalPath}/Movies/clip.srt","size":""" +
            File(root, "Movies/clip.srt").length() + ""","kind":"subtitle"}]}""", related)
        assertTrue(app.api("GET", "/api/media/related?path=Movies/clip.mp4&scope=folder").second.contains(""""items":[{"name":"clip.srt","""))
        assertTrue(app.api("GET", "/api/media/related?path=Movies/clip.mp4&scope=folder").second.contains(""""name":"broken.mp4""""))
        assertTrue(app.api("GET", "/api/media/related?path=remote:a/b.mp4").second.contains(""""remote_unsupported":true"""))
    }

    @Test
    fun theFolderBrowserShowsAFoldersMediaAndItsSubFoldersWithACover() {
        val movies = File(root, "Movies").canonicalPath
        val top = app.api("GET", "/api/media/browse?type=video&path=${root.canonicalPath}").second
        assertTrue(top, top.contains(""""folders":[{"name":"Movies","path":"$movies","count":2,"cover_id":1,"""))
        assertTrue(top, top.endsWith(""""items":[]}"""))
        val inside = app.api("GET", "/api/media/browse?type=video").second
        assertTrue(inside, inside.startsWith("""{"type":"video","path":"$movies","parent":null,"roots":["""))
        assertEquals(listOf("broken.mp4", "clip.mp4"), Regex(""""name":"([^"]+)"""").findAll(inside).map { it.groupValues[1] }.toList())
        assertEquals(400, app.api("GET", "/api/media/browse?type=video&path=/etc").first)
    }

    @Test
    fun thePrewarmMakesTheVideoThumbnailsAndPushesItsProgress() {
        PrewarmCache.cachedProgress = null // as in a new process: the status comes from the progress file, which this start has not written
        assertEquals("""{"snapshot":false}""", app.api("GET", "/api/media/thumbs/progress").second)
        assertEquals(409, app.api("POST", "/api/media/thumbs/prewarm", "{}").first)
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).prefs.edit().putBoolean("thumb_prewarm_enabled", true).commit()
        val frames = app.realtime()
        assertEquals("""{"started":true}""", app.post("/api/media/thumbs/prewarm", "{}"))
        var last = ""
        while (!last.contains("\"running\":false")) frames.poll(20, TimeUnit.SECONDS)!!.let { if (it.contains("media:thumb-progress")) last = it }
        assertTrue(last, last.contains(""""done":2,"total":2,"failed":1"""))
        assertTrue(app.api("GET", "/api/media/thumbs/progress").second.startsWith("""{"snapshot":{"done":2,"total":2,"failed":1,"running":false,"current_name":"","""))
        val thumb = File(RuntimeEnvironment.getApplication().filesDir, "thumbs/video_2.jpg")
        val (_, headers, jpeg) = app.fetch("/api/media/thumbnail?type=video&id=2&size=96")
        assertEquals("cache", headers["x-thumb-source"])
        assertEquals("\"media-video-2-c${thumb.lastModified()}\"", headers["etag"])
        assertEquals(256 to 192, jpegSize(jpeg))
    }

    @Test
    fun theSchedulerPrewarmsAtTheStartWhenTheSettingIsOn() {
        app.stop()
        app = StartedApp(mapOf("thumb_prewarm_enabled" to true, "thumb_prewarm_wifi_only" to false))
        repeat(100) { if (app.fetch("/api/media/thumbnail?type=video&id=2").second["x-thumb-source"] != "cache") Thread.sleep(200) }
        assertEquals("cache", app.fetch("/api/media/thumbnail?type=video&id=2").second["x-thumb-source"])
    }

    @Test
    fun theMediaIndexIsReadAgainEightSecondsAfterTheStart() {
        assertTrue(app.api("GET", "/api/media/list?type=video").second.contains("\"total\":2,"))
        File(root, "Movies/broken.mp4").delete()
        assertTrue(app.api("GET", "/api/media/list?type=video").second.contains("\"total\":2,"))
        repeat(75) { if (!app.api("GET", "/api/media/list?type=video").second.contains("\"total\":1,")) Thread.sleep(200) }
        assertTrue(app.api("GET", "/api/media/list?type=video").second.contains("\"total\":1,"))
    }

    @Test
    fun permissionsAndRefusals() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)
        assertEquals("""{"all_files_access":false,"granted":{"video":false,"audio":false,"image":true},"scan_dirs":{"video":[],"audio":[],"image":[]},"sdk_int":35}""",
            app.api("GET", "/api/media/permissions").second)
        assertEquals(400, app.api("GET", "/api/media/thumbnail?type=music&id=1").first)
        assertEquals(400, app.api("GET", "/api/media/thumbnail?type=image").first)
        assertEquals(403, app.api("GET", "/api/media/thumbnail?type=video&id=2").first)
        assertEquals(400, app.api("GET", "/api/media/cover/abc").first)
        assertEquals(403, app.api("GET", "/api/media/cover/4").first)
        assertEquals(400, app.api("GET", "/api/media/video-info").first)
        assertEquals(403, app.api("GET", "/api/media/subtitle?path=Movies/clip.srt").first)
        assertEquals(403, app.api("GET", "/api/media/related?path=Movies/clip.mp4").first)
        assertEquals(403, app.api("GET", "/api/media/browse?type=video").first)
    }
}
