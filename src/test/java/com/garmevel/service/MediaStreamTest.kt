package com.garmevel.service

import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A stream ticket from /api/files/stream, then GET /media/stream with ranges, from the started app. */
@RunWith(RobolectricTestRunner::class)
class MediaStreamTest {
    private lateinit var app: StartedApp
    private val file = File.createTempFile("clip", ".mp4").apply { writeText("0123456789") }

    @Before
    fun start() {
        app = StartedApp()
    }

    @After
    fun stop() {
        app.stop()
        file.delete()
    }

    @Test
    fun aTicketStreamsTheFileWithRanges() {
        val issued = app.post("/api/files/stream", """{"path":"${file.path}"}""")
        val url = Regex("\"url\":\"([^\"]+)\"").find(issued)!!.groupValues[1]
        assertEquals(200 to "0123456789", app.http("GET", url, null))
        assertEquals(206 to "2345", app.http("GET", url, null, mapOf("Range" to "bytes=2-5")))
        assertEquals(206 to "789", app.http("GET", url, null, mapOf("Range" to "bytes=7-")))
        assertEquals(403, app.http("GET", "/media/stream?ticket=nope", null).first)
    }
}
