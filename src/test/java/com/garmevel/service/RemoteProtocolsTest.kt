package com.garmevel.service

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.nio.file.Files
import java.util.Properties
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.apache.catalina.servlets.WebdavServlet
import org.apache.catalina.startup.Tomcat
import org.gaul.s3proxy.AuthenticationType
import org.gaul.s3proxy.S3Proxy
import org.jclouds.ContextBuilder
import org.jclouds.blobstore.BlobStoreContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * SMB, WebDAV and S3 sources under /api/storage and their `remote:` paths under /api/files, each
 * against a real server on this machine: Debian's Samba, Tomcat's WebdavServlet and S3Proxy.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteProtocolsTest {
    private val app = StartedApp()
    private val dir = Files.createTempDirectory("remote").toFile()
    private val port = ServerSocket(0).use { it.localPort }
    private val stops = ArrayList<() -> Unit>()

    @After
    fun stop() {
        app.stop()
        stops.forEach { it() }
        dir.deleteRecursively()
    }

    /** Saves and tests a source from [config], then writes, lists, reads and moves through it; [stored] is where the server keeps its files. */
    private fun exercise(config: String, stored: File): String {
        val saved = app.post("/api/storage", config)
        val id = Json.parseToJsonElement(saved).jsonObject["source"]!!.jsonObject["id"]!!.jsonPrimitive.content
        val tested = app.post("/api/storage/$id/test", "")
        assertTrue(tested, tested.startsWith("""{"success":true,"message":"连接成功","""))
        assertEquals("""{"success":true}""", app.post("/api/files/write", """{"path":"remote:$id/a.txt","content":"over the wire"}"""))
        assertEquals("over the wire", stored.resolve("a.txt").readText())
        stored.resolve("sub").mkdir()
        stored.resolve("sub/b.txt").writeText("bee")
        val list = app.api("GET", "/api/files/list?path=remote:$id/").second
        assertTrue(list, list.startsWith("""{"files":[{"name":"sub","path":"remote:$id/sub","isDirectory":true,"size":0,"""))
        assertTrue(list, list.contains("""{"name":"a.txt","path":"remote:$id/a.txt","isDirectory":false,"size":13,"""))
        val read = app.post("/api/files/read", """{"path":"remote:$id/sub/b.txt"}""")
        assertTrue(read, read.startsWith("""{"content":"bee","encoding":""") && read.contains(""""size":3,"truncated":false"""))
        val moved = app.post("/api/files/move", """{"source":"remote:$id/a.txt","destination":"remote:$id/sub/c.txt"}""")
        assertTrue(moved, moved.startsWith("""{"success":true"""))
        assertEquals("over the wire", stored.resolve("sub/c.txt").readText())
        assertFalse(stored.resolve("a.txt").exists())
        assertEquals("""{"success":true}""", app.post("/api/files/write", """{"path":"remote:$id/new/deeper/d.txt","content":"d"}"""))
        assertEquals("d", stored.resolve("new/deeper/d.txt").readText())
        return id
    }

    @Test
    fun anSmbSourceOnSamba() {
        val share = dir.resolve("share").apply { mkdir() }
        val conf = dir.resolve("smb.conf")
        conf.writeText(
            """
            [global]
            smb ports = $port
            interfaces = 127.0.0.1
            bind interfaces only = yes
            pid directory = $dir
            lock directory = $dir
            state directory = $dir
            cache directory = $dir
            private dir = $dir
            ncalrpc dir = $dir/ncalrpc
            passdb backend = tdbsam:$dir/passdb.tdb
            load printers = no
            disable spoolss = yes
            [files]
            path = $share
            read only = no
            """.trimIndent(),
        )
        val user = System.getProperty("user.name")
        ProcessBuilder("smbpasswd", "-c", conf.path, "-a", "-s", user).start().apply { outputStream.use { it.write("pw\npw\n".toByteArray()) } }.waitFor()
        val smbd = ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", conf.path).redirectErrorStream(true)
            .redirectOutput(dir.resolve("smbd.log")).start()
        stops.add { smbd.destroy() }
        repeat(100) { if (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(100) }
        exercise("""{"label":"nas","protocol":"smb","host":"127.0.0.1","port":$port,"username":"$user","password":"pw","share":"files"}""", share)
    }

    @Test
    fun aWebDavSourceOnTomcat() {
        val root = dir.resolve("dav").apply { mkdir() }
        val tomcat = Tomcat().apply {
            setBaseDir(dir.path)
            setPort(port)
            connector.setProperty("address", "127.0.0.1")
            val context = addContext("", root.path)
            Tomcat.addServlet(context, "dav", WebdavServlet()).apply { addInitParameter("readonly", "false"); addInitParameter("listings", "true") }
            context.addServletMappingDecoded("/*", "dav")
            start()
        }
        stops.add { tomcat.stop(); tomcat.destroy() }
        exercise("""{"label":"dav","protocol":"webdav","host":"127.0.0.1","port":$port}""", root)
    }

    @Test
    fun anS3SourceOnS3Proxy() {
        val store = ContextBuilder.newBuilder("filesystem").credentials("identity", "credential")
            .overrides(Properties().apply { setProperty("jclouds.filesystem.basedir", dir.path) })
            .build(BlobStoreContext::class.java).blobStore
        store.createContainerInLocation(null, "bucket")
        val s3 = S3Proxy.builder().blobStore(store).awsAuthentication(AuthenticationType.AWS_V4, "access", "secret")
            .endpoint(URI.create("http://127.0.0.1:$port")).build()
        s3.start()
        stops.add { s3.stop() }
        repeat(100) { if (s3.state != "STARTED") Thread.sleep(50) }
        val id = exercise("""{"label":"s3","protocol":"s3","endpoint":"http://127.0.0.1:$port","bucket":"bucket","username":"access","password":"secret"}""", dir.resolve("bucket"))
        // A move runs inside one source: one to another bucket's source is refused and moves nothing.
        store.createContainerInLocation(null, "other")
        val other = Json.parseToJsonElement(app.post("/api/storage", """{"label":"s3b","protocol":"s3","endpoint":"http://127.0.0.1:$port","bucket":"other","username":"access","password":"secret"}"""))
            .jsonObject["source"]!!.jsonObject["id"]!!.jsonPrimitive.content
        assertEquals(400, app.api("POST", "/api/files/move", """{"source":"remote:$id/sub/c.txt","destination":"remote:$other/c.txt"}""").first)
        assertTrue(dir.resolve("bucket/sub/c.txt").exists())
        // A directory goes with a multi-object delete of everything under it.
        assertEquals("""{"success":true,"deleted":true}""", app.post("/api/files/delete", """{"path":"remote:$id/sub"}"""))
        assertFalse(dir.resolve("bucket/sub/b.txt").exists())
    }
}
