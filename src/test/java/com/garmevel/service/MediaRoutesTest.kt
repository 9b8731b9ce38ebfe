package com.garmevel.service

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** /api/media from the started app, over a MediaStore that holds the audio rows this test puts there. */
@RunWith(RobolectricTestRunner::class)
class MediaRoutesTest {
    /** MediaStore as the test fills it: audio rows only. */
    class TestMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val rows = if (uri.pathSegments.getOrNull(1) != "audio") emptyList() else listOf(
                arrayOf<Any?>(1L, "a.mp3", "Music/", "a", "audio/mpeg", 300L, 1000L, 2000L, "Ann", "One"),
                arrayOf<Any?>(2L, "b.mp3", "Music/", "b", "audio/mpeg", 100L, 3000L, 1000L, "Bob", "Two"),
                arrayOf<Any?>(3L, "c.mp3", "Music/Live/", "c", "audio/mpeg", 200L, 2000L, 3000L, "Ann", "One"))
            return MatrixCursor(projection).apply { rows.forEach { addRow(it) } }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val app = StartedApp().also { Robolectric.setupContentProvider(TestMediaStore::class.java, "media") }

    @After
    fun stop() = app.stop()

    @Test
    fun audioIsListedFilteredSortedAndPagedAndItsFoldersCounted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val (status, body) = app.api("GET", "/api/media/list?type=audio&artist=Ann&sort=size&order=asc&limit=1")
        assertEquals(200, status)
        assertTrue(body, body.startsWith("""{"type":"audio","items":[{"id":3,"name":"c.mp3","path":"Music/Live/c.mp3""""))
        assertTrue(body, body.endsWith(""""total":2,"limit":1,"offset":0,"scan_dirs":[]}"""))
        assertTrue(app.api("GET", "/api/media/list?type=audio&dir=/Music/").second.contains("\"total\":2,"))
        assertEquals("""{"type":"audio","dirs":[{"path":"Music","count":2},{"path":"Music/Live","count":1}]}""", app.api("GET", "/api/media/dirs?type=audio").second)
        assertEquals("""{"by":"artist","groups":[{"name":"Ann","count":2,"first":"Music/a.mp3"},{"name":"Bob","count":1,"first":"Music/b.mp3"}],"total":3}""",
            app.api("GET", "/api/media/groups?type=audio&by=artist").second)
        assertEquals("""{"success":true,"type":"audio","dirs":["Music/Live"]}""",
            app.api("PUT", "/api/media/scan-dirs?type=audio", """{"dirs":[" /Music/Live/ ","Music/Live"]}""").second)
        assertTrue(app.api("GET", "/api/media/list?type=audio").second.endsWith(""""total":1,"limit":100,"offset":0,"scan_dirs":["Music/Live"]}"""))
    }

    @Test
    fun aPlaylistShowsWhatTheMediaIndexKnowsOfItsFirstTrack() {
        val id = Regex("\"id\":\"([^\"]+)\"").find(app.post("/api/playlists", """{"name":"live"}"""))!!.groupValues[1]
        app.post("/api/playlists/$id/items", """{"paths":["Music/Live/c.mp3"]}""")
        assertTrue(app.api("GET", "/api/playlists").second.contains(""""first":{"id":3,"name":"c.mp3","path":"Music/Live/c.mp3","title":"c""""))
    }

    @Test
    fun aScanSubmitsTheFilesOfTheTypeToTheMediaScanner() {
        val music = java.io.File(android.os.Environment.getExternalStorageDirectory(), "Music").apply { mkdirs() }
        java.io.File(music, "t.mp3").writeBytes(ByteArray(16))
        java.io.File(music, "notes.txt").writeText("x")
        val body = app.post("/api/media/scan?type=audio", "{}")
        assertEquals("""{"success":true,"type":"audio","dirs":["${music.path}"],"submitted":1,"truncated":false}""", body)
        assertEquals(setOf("${music.path}/t.mp3"), org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(400, app.api("POST", "/api/media/scan?type=audio", """{"dirs":["/etc"]}""").first)
    }

    @Test
    fun refusals() {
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
