package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.net.Socket

/** The start-up geo check with the JSON geo-IP APIs out of service (the stand-in answers them 503). */
@RunWith(RobolectricTestRunner::class)
class GeoRoutesTest {
    private val apiPort = ServerSocket(0).use { it.localPort }
    private val apis = ProcessBuilder("python3", "stubs/outside_apis_standin.py", "$apiPort", "--down", "/geoip", "--down", "/v1/info").inheritIO().start()

    init {
        for (i in 0 until 50) if (runCatching { Socket("127.0.0.1", apiPort).close() }.isSuccess) break else Thread.sleep(100)
    }

    // Measured 8 days ago: older than the 7 days the check keeps a result.
    private val app = StartedApp(mapOf("geo_api_url" to "http://127.0.0.1:$apiPort", "geo_country" to "JP",
        "geo_detected_at" to System.currentTimeMillis() - 8 * 86_400_000L))

    @After
    fun stop() {
        app.stop()
        apis.destroy()
    }

    @Test
    fun aStaleCountryIsCheckedAgainThroughTheTextSource() {
        var country = ""
        for (i in 0 until 50) {
            country = Json.parseToJsonElement(app.api("GET", "/api/geo").second).jsonObject["country"]!!.jsonPrimitive.content
            if (country != "JP") break else Thread.sleep(100)
        }
        // The text source's second line, "中国 广东 深圳", starts with 中国.
        assertEquals("CN", country)
    }
}
