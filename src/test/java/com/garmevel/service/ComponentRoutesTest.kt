package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.security.KeyPair
import java.security.Signature
import java.util.Base64
import java.util.UUID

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

    /** A signed POST with a binary body, as the fixture's paired phone (its key and token read from the fixture). */
    private fun upload(path: String, bytes: ByteArray): Pair<Int, String> {
        app.api("GET", "/api/components")
        fun field(name: String) = StartedApp::class.java.getDeclaredField(name).apply { isAccessible = true }.get(app)
        val keys = field("keys") as KeyPair
        val ts = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        val sig = Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update("POST\n$path\n$ts\n$nonce".toByteArray()); sign() }
        val c = URL("http://127.0.0.1:${app.port}$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        mapOf("Authorization" to "Bearer ${field("token")}", "X-Timestamp" to "$ts", "X-Nonce" to nonce,
            "X-Signature" to Base64.getEncoder().encodeToString(sig), "Content-Type" to "application/octet-stream")
            .forEach { (k, v) -> c.setRequestProperty(k, v) }
        c.outputStream.use { it.write(bytes) }
        return c.responseCode to ((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }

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
