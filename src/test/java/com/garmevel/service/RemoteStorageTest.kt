package com.garmevel.service

import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An FTP source under /api/storage and `remote:` paths under /api/files, against a real FTP server. */
@RunWith(RobolectricTestRunner::class)
class RemoteStorageTest {
    private lateinit var app: StartedApp
    private lateinit var ftp: FtpServer
    private val home = Files.createTempDirectory("ftp").toFile()
    private val ftpPort = ServerSocket(0).use { it.localPort }

    @Before
    fun start() {
        ftp = FtpServerFactory().apply {
            addListener("default", ListenerFactory().apply { port = ftpPort; serverAddress = "127.0.0.1" }.createListener())
            userManager.save(BaseUser().apply { name = "nas"; password = "pw"; homeDirectory = home.path; authorities = listOf(WritePermission()) })
        }.createServer().apply { start() }
        app = StartedApp()
    }

    @After
    fun stop() {
        app.stop()
        ftp.stop()
        home.deleteRecursively()
    }

    @Test
    fun anFtpSourceIsSavedTestedListedAndServesFiles() {
        val saved = app.post("/api/storage", """{"label":"nas","protocol":"ftp","host":"127.0.0.1","port":$ftpPort,"username":"nas","password":"pw"}""")
        val id = Json.parseToJsonElement(saved).jsonObject["source"]!!.jsonObject["id"]!!.jsonPrimitive.content
        assertTrue(app.post("/api/storage/$id/test", "").startsWith("""{"success":true,"message":"连接成功","""))
        assertTrue(app.api("GET", "/api/storage").second.contains(""""id":"$id","label":"nas","protocol":"ftp""""))
        assertEquals("""{"success":true}""", app.post("/api/files/write", """{"path":"remote:$id/a.txt","content":"over ftp"}"""))
        assertEquals("over ftp", home.resolve("a.txt").readText())
        assertEquals("""{"success":true}""", app.post("/api/files/write", """{"path":"remote:$id/new/deeper/d.txt","content":"d"}"""))
        assertEquals("d", home.resolve("new/deeper/d.txt").readText())
        val list = app.api("GET", "/api/files/list?path=remote:$id/").second
        assertTrue(list, list.contains("""{"name":"a.txt","path":"remote:$id/a.txt","isDirectory":false,"size":8,"""))
        assertTrue(app.post("/api/files/read", """{"path":"remote:$id/a.txt"}""").startsWith("""{"content":"over ftp","encoding":"utf-8""""))
        // A chunked upload to the source is staged on the device, then pushed by a job.
        val init = app.post("/api/files/upload/init", """{"path":"remote:$id/","name":"up.txt","size":5}""")
        val session = Json.parseToJsonElement(init).jsonObject["session_id"]!!.jsonPrimitive.content
        app.post("/api/files/upload/chunk?session_id=$session&index=0", "hello")
        val done = app.post("/api/files/upload/complete", """{"session_id":"$session"}""")
        assertTrue(done, done.startsWith("""{"success":true,"path":"remote:$id/up.txt","size":5,"staged":true,"push_job_id":"""))
        repeat(50) { if (!app.api("GET", "/api/files/jobs").second.contains(""""state":"DONE"""")) Thread.sleep(100) }
        assertEquals("hello", home.resolve("up.txt").readText())
    }

    @Test
    fun refusesAnUnknownSourceAndAnUnsupportedProtocol() {
        assertEquals(400 to """{"code":"BAD_REQUEST","message":"存储源不存在或已被停用：nope","details":{}}""",
            app.api("GET", "/api/files/list?path=remote:nope/"))
        assertEquals(400 to """{"code":"BAD_REQUEST","message":"Unsupported protocol: gopher","details":{}}""",
            app.api("POST", "/api/storage", """{"protocol":"gopher","host":"h"}"""))
    }
}
