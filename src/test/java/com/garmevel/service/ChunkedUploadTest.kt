package com.garmevel.service

import java.io.File
import java.nio.file.Files
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chunked upload under /api/files/upload from the started app. */
@RunWith(RobolectricTestRunner::class)
class ChunkedUploadTest {
    private lateinit var app: StartedApp
    private val dir = Files.createTempDirectory("uploads").toFile()

    @Before
    fun start() {
        app = StartedApp()
    }

    @After
    fun stop() {
        app.stop()
        dir.deleteRecursively()
    }

    @Test
    fun chunksMakeTheFileOnComplete() {
        val config = app.api("GET", "/api/files/config").second
        assertTrue(config, config.contains(""""chunk_size":4194304,"max_chunked_upload_bytes":2147483648,"upload_session_ttl_seconds":1800"""))
        val first = "a".repeat(4194304)
        val init = app.post("/api/files/upload/init", """{"path":"${dir.path}","name":"big.bin","size":${first.length + 4}}""")
        val session = Json.parseToJsonElement(init).jsonObject["session_id"]!!.jsonPrimitive.content
        assertEquals("""{"success":true,"received":4194304,"next_index":1}""", app.post("/api/files/upload/chunk?session_id=$session&index=0", first))
        val again = app.post("/api/files/upload/init", """{"path":"${dir.path}","name":"big.bin","size":${first.length + 4}}""")
        assertTrue(again, again.contains(""""session_id":"$session","chunk_size":4194304,"received":4194304,"next_index":1,"file_name":"big.bin","renamed":false,"resumed":true"""))
        assertEquals("""{"success":true,"received":4194308,"next_index":1}""", app.post("/api/files/upload/chunk?session_id=$session&index=1", "tail"))
        assertEquals("""{"success":true,"path":"${dir.path}/big.bin","size":4194308}""",
            app.post("/api/files/upload/complete", """{"session_id":"$session"}"""))
        assertEquals(first + "tail", File(dir, "big.bin").readText())
    }

    @Test
    fun refusesAnOverLimitChunkAndAnUnknownSession() {
        assertEquals(400 to """{"code":"BAD_REQUEST","message":"Request body (8388609 bytes) exceeds 8192KB limit","details":{}}""",
            app.api("POST", "/api/files/upload/chunk?session_id=x&index=0", "b".repeat(8388609)))
        assertEquals(410 to """{"code":"NOT_FOUND","message":"上传会话不存在或已过期","details":{}}""",
            app.api("POST", "/api/files/upload/complete", """{"session_id":"nope"}"""))
    }
}
