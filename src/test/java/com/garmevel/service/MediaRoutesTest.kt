package com.garmevel.service

import android.Manifest
import android.os.Environment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** /api/media from the started app, over the device's media store (the start's stand-in) as a scan fills it with tones that ffmpeg makes. */
@RunWith(RobolectricTestRunner::class)
class MediaRoutesTest {
    private val app = StartedApp()
    private val music = File(Environment.getExternalStorageDirectory(), "Music")

    @After
    fun stop() = app.stop()

    /** Tagged tones of 3, 1 and 2 s (a, b, Live/c) and a text file, then a scan of the audio folders. */
    private fun scan(): String {
        File(music, "Live").mkdirs()
        File(music, "notes.txt").writeText("x")
        listOf("a" to "Ann", "b" to "Bob", "Live/c" to "Ann").forEachIndexed { i, (name, artist) ->
            assertEquals(0, ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=${(i + 2) % 3 + 1}", "-metadata", "title=T${name.last()}",
                "-metadata", "artist=$artist", "-metadata", "album=One", "$music/$name.mp3").inheritIO().start().waitFor())
        }
        return app.post("/api/media/scan?type=audio", "{}")
    }

    @Test
    fun scannedAudioIsListedFilteredSortedAndPagedItsFoldersCountedAndAFileDeleted() {
        assertEquals("""{"success":true,"type":"audio","dirs":["${music.path}"],"submitted":3,"truncated":false}""", scan())
        val (status, body) = app.api("GET", "/api/media/list?type=audio&artist=Ann&sort=size&order=asc&limit=1")
        assertEquals(200, status)
        assertTrue(body, body.startsWith("""{"type":"audio","items":[{"id":1,"name":"c.mp3","path":"Music/Live/c.mp3","title":"Tc","mime":"audio/mpeg","""))
        assertTrue(body, body.endsWith(""""total":2,"limit":1,"offset":0,"scan_dirs":[]}"""))
        assertTrue(app.api("GET", "/api/media/list?type=audio&dir=/Music/").second.contains("\"total\":2,"))
        assertEquals("""{"type":"audio","dirs":[{"path":"Music","count":2},{"path":"Music/Live","count":1}]}""", app.api("GET", "/api/media/dirs?type=audio").second)
        assertTrue(app.api("GET", "/api/media/groups?type=audio&by=artist").second.startsWith("""{"by":"artist","groups":[{"name":"Ann","count":2,"""))
        assertEquals("""{"success":true,"type":"audio","dirs":["Music/Live"]}""",
            app.api("PUT", "/api/media/scan-dirs?type=audio", """{"dirs":[" /Music/Live/ ","Music/Live"]}""").second)
        assertTrue(app.api("GET", "/api/media/list?type=audio").second.endsWith(""""total":1,"limit":100,"offset":0,"scan_dirs":["Music/Live"]}"""))
        assertEquals(200, app.api("POST", "/api/files/delete", """{"path":"$music/b.mp3"}""").first)
        assertFalse(File(music, "b.mp3").exists())
        assertEquals(400, app.api("POST", "/api/media/scan?type=audio", """{"dirs":["/etc"]}""").first)
    }

    @Test
    fun aPlaylistShowsWhatTheMediaIndexKnowsOfItsFirstTrack() {
        scan()
        val id = Regex("\"id\":\"([^\"]+)\"").find(app.post("/api/playlists", """{"name":"live"}"""))!!.groupValues[1]
        app.post("/api/playlists/$id/items", """{"paths":["Music/Live/c.mp3"]}""")
        assertTrue(app.api("GET", "/api/playlists").second.contains(""""first":{"id":1,"name":"c.mp3","path":"Music/Live/c.mp3","title":"Tc""""))
    }

    @Test
    fun refusals() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)
        assertEquals(400, app.api("GET", "/api/media/list?type=music").first)
        assertEquals(403, app.api("GET", "/api/media/list?type=video").first)
        assertEquals(400, app.api("GET", "/api/media/dirs").first)
        assertEquals(400, app.api("GET", "/api/media/groups?type=video&by=album").first)
        assertEquals(400, app.api("GET", "/api/media/groups?type=audio&by=year").first)
        assertEquals(403, app.api("GET", "/api/media/groups?type=audio&by=album").first)
        assertEquals(400, app.api("PUT", "/api/media/scan-dirs?type=audio", """{"dirs":["Music/../.."]}""").first)
        assertEquals(400, app.api("PUT", "/api/media/scan-dirs?type=audio", "{}").first)
    }
}
