package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

/** /api/components from the started app: a tar.gz holding the frpc stand-in is uploaded and installed. */
@RunWith(RobolectricTestRunner::class)
class ComponentRoutesTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp()
    }

    @After
    fun stop() = app.stop()

    private fun upload(path: String, bytes: ByteArray) = app.bytes("POST", path, bytes).let { it.first to String(it.second) }

    @Test
    fun anArchiveIsUploadedAndInstalled() {
        val dir = Files.createTempDirectory("comp").toFile()
        Files.copy(java.io.File("stubs/frpc").toPath(), dir.resolve("frpc").toPath())
        ProcessBuilder("tar", "czf", "frpc.tar.gz", "frpc").directory(dir).start().waitFor()
        val (status, body) = upload("/api/components/frpc/upload", dir.resolve("frpc.tar.gz").readBytes())
        dir.deleteRecursively()
        assertEquals(body, 200, status)
        assertEquals("""{"success":true,"id":"frpc","version":"0.0.0-standin"}""", body)
        val list = app.api("GET", "/api/components?refresh=true").second
        assertTrue(list, list.contains("""{"id":"frpc","installed":true,"version":"0.0.0-standin""""))
        assertTrue(list, list.contains("\"max_upload_bytes\":100663296,\"installing\":false"))
    }

    @Test
    fun refusals() {
        assertTrue(upload("/api/components/nope/upload", byteArrayOf(1, 2)).second.contains("未知组件: nope"))
        assertTrue(upload("/api/components/frpc/upload", ByteArray(0)).second.contains("上传内容为空"))
        upload("/api/components/frpc/upload", byteArrayOf(31, -117, 0, 0)).let { assertEquals(it.second, 400, it.first) }
    }
}
