package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.net.Socket

/** /api/poetry against the outside-API stand-in: a cached poem, its refresh, and the config. */
@RunWith(RobolectricTestRunner::class)
class PoetryRoutesTest {
    private val apiPort = ServerSocket(0).use { it.localPort }
    private val apis = ProcessBuilder("python3", "stubs/outside_apis_standin.py", "$apiPort").inheritIO().start()
    private val app = StartedApp(mapOf("poetry_api_url" to "http://127.0.0.1:$apiPort/poetry/one"))

    @After
    fun stop() {
        app.stop()
        apis.destroy()
    }

    private fun content(text: String) = Json.parseToJsonElement(text).jsonObject["content"]!!.jsonPrimitive.content

    @Test
    fun aPoemIsCachedUntilRefreshed() {
        for (i in 0 until 50) if (runCatching { Socket("127.0.0.1", apiPort).close() }.isSuccess) break else Thread.sleep(100)
        val first = content(app.api("GET", "/api/poetry").second)
        assertEquals("床前明月光，疑是地上霜。", first)
        assertEquals(first, content(app.api("GET", "/api/poetry").second))
        assertNotEquals(first, content(app.api("GET", "/api/poetry?refresh=1").second))
        assertEquals(200, app.api("PUT", "/api/poetry/config", """{"enabled":true}""").first)
        assertEquals("true", Json.parseToJsonElement(app.api("GET", "/api/poetry/config").second).jsonObject["enabled"]!!.jsonPrimitive.content)
        assertEquals(400, app.api("PUT", "/api/poetry/config", """{"enabled":"maybe"}""").first)
    }
}
