package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Base64

/** /api/tunnel from the started app, with the stand-in cloudflared from stubs/ in the app's files/bin. */
@RunWith(RobolectricTestRunner::class)
class TunnelRoutesTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp()
        val bin = File(RuntimeEnvironment.getApplication().filesDir, "bin").apply { mkdirs() }
        File("stubs/cloudflared").copyTo(File(bin, "cloudflared"), overwrite = true).setExecutable(true)
        File("stubs/frpc").copyTo(File(bin, "frpc"), overwrite = true).setExecutable(true)
    }

    @After
    fun stop() = app.stop()

    @Test
    fun aCloudflareTunnelIsSavedStartedListedAndStopped() {
        val token = Base64.getEncoder().encodeToString("""{"a":"acct","t":"tun-1","s":"c2VjcmV0"}""".toByteArray())
        assertEquals("""{"success":true,"message":"CF tunnel [home] saved"}""",
            app.post("/api/tunnel/cloudflare/home", """{"token":"cloudflared service install $token"}"""))
        assertEquals("""{"success":true,"message":"Cloudflare Tunnel [home] started"}""", app.post("/api/tunnel/cloudflare/home/start", "{}"))
        assertTrue(app.api("GET", "/api/tunnel/cloudflare").second.contains("\"name\":\"home\",\"kind\":\"cloudflared\",\"configured\":true,\"running\":true"))
        Thread.sleep(300)
        assertTrue(app.api("GET", "/api/tunnel/cloudflare/home/logs").second.contains("Registered tunnel connection"))
        assertEquals("""{"success":true}""", app.post("/api/tunnel/cloudflare/home/stop", "{}"))
        assertTrue(app.api("GET", "/api/tunnel/home").second.contains("\"running\":false"))
        // A graceful stop closes the output under its log reader, which ends quietly.
        val uncaught = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        app.post("/api/tunnel/cloudflare/home/start", "{}")
        assertEquals("""{"success":true,"message":"All Cloudflare Tunnels stopped"}""", app.post("/api/tunnel/cloudflare/stop", "{}"))
        Thread.sleep(300)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), uncaught)
    }

    @Test
    fun anFrpTunnelIsConfiguredStartedAndForceStopped() {
        val toml = """serverAddr = \"127.0.0.1\"\nserverPort = 7000\n"""
        assertEquals(200, app.api("PUT", "/api/tunnel/frp/office/config", """{"toml":"$toml"}""").first)
        assertEquals("""{"name":"office","toml":"$toml"}""", app.api("GET", "/api/tunnel/frp/office/config").second)
        assertEquals("""{"success":true,"message":"FRP tunnel [office] started"}""", app.post("/api/tunnel/frp/office/start", "{}"))
        assertTrue(app.api("GET", "/api/tunnel/status").second.contains("\"frp\":[{\"name\":\"office\",\"kind\":\"frp\",\"configured\":true,\"running\":true"))
        assertEquals("""{"success":true,"message":"FRP tunnel [office] stopped"}""", app.post("/api/tunnel/frp/office/force-stop", "{}"))
    }

    @Test
    fun refusals() {
        assertEquals(400, app.api("POST", "/api/tunnel/cloudflare/home", """{"token":"not-a-token"}""").first)
        val token = Base64.getEncoder().encodeToString("""{"a":"x","t":"y","s":"z"}""".toByteArray())
        assertEquals(400, app.api("POST", "/api/tunnel/cloudflare/..", """{"token":"$token"}""").first)
        assertEquals(404, app.api("POST", "/api/tunnel/cloudflare/none/start", "{}").first)
        assertEquals(404, app.api("GET", "/api/tunnel/frp/none/config").first)
        assertEquals(400, app.api("PUT", "/api/tunnel/frp/office/config", """{"toml":"no server"}""").first)
        assertEquals(404, app.api("GET", "/api/tunnel/none").first)
    }
}
