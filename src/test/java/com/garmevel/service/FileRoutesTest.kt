package com.garmevel.service

import android.os.Environment
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /api/files on local files from the started app. */
@RunWith(RobolectricTestRunner::class)
class FileRoutesTest {
    private lateinit var app: StartedApp
    private val dir = Files.createTempDirectory("files").toFile()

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
    fun writeListReadMoveSearchAndDeleteInAFolder() {
        val a = "${dir.path}/a.txt"
        assertEquals("""{"success":true}""", app.post("/api/files/write", """{"path":"$a","content":"你好 files"}"""))
        val list = app.api("GET", "/api/files/list?path=${dir.path}").second
        assertTrue(list, list.contains("""{"name":"a.txt","path":"$a","isDirectory":false,"size":12,"""))
        assertEquals("""{"content":"你好 files","encoding":"utf-8","size":12,"truncated":false,"reason":null,"encoding_suspect":false}""",
            app.post("/api/files/read", """{"path":"$a"}"""))
        val moved = app.post("/api/files/move", """{"source":"$a","destination":"${dir.path}/b.txt"}""")
        assertTrue(moved, moved.startsWith("""{"success":true,"""))
        assertEquals("""{"files":[{"name":"b.txt","path":"${dir.path}/b.txt","isDirectory":false}],"query":"B.","timed_out":false}""",
            app.api("GET", "/api/files/search?path=${dir.path}&query=B.").second)
        val zip = File(Environment.getExternalStorageDirectory().apply { mkdirs() }, "b.zip")
        val zipped = app.post("/api/files/zip", """{"paths":["${dir.path}/b.txt"],"destination":"${zip.path}"}""")
        assertTrue(zipped, zipped.startsWith("""{"success":true,"path":"${zip.path}","""))
        assertEquals(listOf("b.txt"), ZipFile(zip).use { z -> z.entries().toList().map { it.name } })
        // A folder goes with what it holds.
        assertEquals("""{"success":true,"deleted":true,"path":"${dir.path}"}""", app.post("/api/files/delete", """{"path":"${dir.path}"}"""))
        assertEquals("""{"success":false}""", app.post("/api/files/exists", """{"path":"${dir.path}/b.txt"}"""))
    }

    @Test
    fun refusesSystemDirectoriesAndPathEscapes() {
        assertEquals(400 to """{"code":"DANGEROUS_PATH","message":"禁止删除系统关键目录：/system","details":{}}""",
            app.api("POST", "/api/files/delete", """{"path":"/system/"}"""))
        assertEquals(400 to """{"code":"BAD_REQUEST","message":"Invalid path","details":{}}""",
            app.api("POST", "/api/files/read", """{"path":"${dir.path}/../../etc/passwd"}"""))
        assertEquals(400 to """{"code":"BAD_REQUEST","message":"目标路径不在用户存储范围内","details":{}}""",
            app.api("POST", "/api/files/zip", """{"paths":["${dir.path}"],"destination":"${dir.path}.zip"}"""))
    }
}
