package com.garmevel.service

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

/** /api/downloads from the started app, with Debian's aria2 fetching from a server on this machine. */
@RunWith(RobolectricTestRunner::class)
class DownloadRoutesTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp()
    }

    @After
    fun stop() = app.stop()

    @Test
    fun aFileIsDownloadedRenamedAndRemoved() {
        val payload = ByteArray(300_000) { (it % 251).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/file.bin") { ex -> ex.sendResponseHeaders(200, payload.size.toLong()); ex.responseBody.use { it.write(payload) } }
            start()
        }
        val tmp = Files.createTempDirectory("dl").toFile()
        val dir = File(tmp, "not-yet-made")
        try {
            assertTrue(app.api("PUT", "/api/downloads/config", """{"save_dir":"$dir","max_concurrent":2}""").second.contains("\"max_concurrent\":2"))
            val added = app.post("/api/downloads", """{"url":"http://127.0.0.1:${server.address.port}/file.bin"}""")
            val id = Json.parseToJsonElement(added).jsonObject["task"]!!.jsonObject["id"]!!.jsonPrimitive.content
            var status = ""
            for (i in 0 until 100) {
                val task = Json.parseToJsonElement(app.api("GET", "/api/downloads").second).jsonObject["tasks"]!!.jsonArray[0].jsonObject
                status = task["status"]!!.jsonPrimitive.content
                if (status == "completed" || status == "error") break
                Thread.sleep(200)
            }
            assertEquals("completed", status)
            assertTrue(payload.contentEquals(File(dir, "file.bin").readBytes()))
            val unfinished = app.post("/api/downloads", """{"url":"http://127.0.0.1:${server.address.port}/none","file_name":"b.bin"}""")
            assertEquals(200, app.api("DELETE", "/api/downloads/${unfinished.substringAfter("\"id\":\"").substringBefore('"')}?delete_files=true").first)
            Thread.sleep(500)
            assertTrue(File(dir, "file.bin").exists())
            assertEquals("""{"success":true}""", app.post("/api/downloads/$id/rename", """{"name":"renamed.bin"}"""))
            assertTrue(app.api("GET", "/api/downloads/$id/files").second.contains("renamed.bin\",\"length\":300000"))
            assertEquals(200, app.api("DELETE", "/api/downloads/$id?delete_files=true").first)
            Thread.sleep(500)
            assertFalse(File(dir, "renamed.bin").exists())
            assertEquals("""{"tasks":[]}""", app.api("GET", "/api/downloads").second)
        } finally {
            server.stop(0)
            tmp.deleteRecursively()
        }
    }

    @Test
    fun refusals() {
        assertEquals(400, app.api("POST", "/api/downloads", """{"url":"file:///etc/passwd"}""").first)
        assertEquals(404, app.api("POST", "/api/downloads/nope/pause").first)
        assertEquals(400, app.api("POST", "/api/downloads/nope/rename", """{"name":"a/b"}""").first)
        assertEquals(400, app.api("PUT", "/api/downloads/config", """{"max_connections_per_server":64}""").first)
    }
}
