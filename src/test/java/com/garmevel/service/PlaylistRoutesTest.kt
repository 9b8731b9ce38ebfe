package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /api/playlists from the started app. */
@RunWith(RobolectricTestRunner::class)
class PlaylistRoutesTest {
    private val app = StartedApp()

    @After
    fun stop() = app.stop()

    private fun idOf(body: String) = Regex("\"id\":\"([^\"]+)\"").find(body)!!.groupValues[1]

    @Test
    fun aPlaylistIsCreatedRenamedFilledEmptiedAndListed() {
        val id = idOf(app.post("/api/playlists", """{"name":"  晚安  "}"""))
        assertEquals("""{"success":true,"name":"睡前"}""", app.api("PUT", "/api/playlists/$id", """{"name":"睡前"}""").second)
        assertEquals("""{"success":true,"total":2}""", app.post("/api/playlists/$id/items", """{"paths":["/sdcard/Music/a.mp3","/sdcard/Music/b.mp3","/sdcard/Music/a.mp3"]}"""))
        assertEquals("""{"success":true,"removed":1}""", app.api("DELETE", "/api/playlists/$id/items?path=/sdcard/Music/a.mp3").second)
        assertTrue(app.api("GET", "/api/playlists/$id").second.contains("\"items\":[{\"path\":\"/sdcard/Music/b.mp3\",\"title\":\"b\""))
        val list = app.api("GET", "/api/playlists").second
        assertTrue(list, list.contains("\"name\":\"睡前\",\"count\":1,\"first\":{\"path\":\"/sdcard/Music/b.mp3\"}") && list.endsWith("\"count\":1}"))
        assertEquals(200, app.api("GET", "/api/playlists/$id/exists").first)
    }

    @Test
    fun refusals() {
        assertEquals(400, app.api("POST", "/api/playlists", """{"name":"   "}""").first)
        app.post("/api/playlists", """{"name":"a"}""")
        assertEquals(409, app.api("POST", "/api/playlists", """{"name":"a "}""").first)
        assertEquals(400, app.api("PUT", "/api/playlists/none", """{"name":""}""").first)
        assertEquals(404, app.api("PUT", "/api/playlists/none", """{"name":"b"}""").first)
        assertEquals(400, app.api("POST", "/api/playlists/none/items", """{"paths":[]}""").first)
        assertEquals(404, app.api("POST", "/api/playlists/none/items", """{"paths":["/x.mp3"]}""").first)
        assertEquals(400, app.api("DELETE", "/api/playlists/none/items").first)
        assertEquals(404, app.api("GET", "/api/playlists/none").first)
        assertEquals(404, app.api("GET", "/api/playlists/none/exists").first)
    }
}
