package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.net.Socket

/** /api/weather and /api/geo against the outside-API stand-in: the city search, the config and the weather now; the geo check. */
@RunWith(RobolectricTestRunner::class)
class WeatherRoutesTest {
    private val apiPort = ServerSocket(0).use { it.localPort }
    private val apis = ProcessBuilder("python3", "stubs/outside_apis_standin.py", "$apiPort").inheritIO().start()

    init {
        // Listening before the app starts, for the start-up geo check.
        for (i in 0 until 50) if (runCatching { Socket("127.0.0.1", apiPort).close() }.isSuccess) break else Thread.sleep(100)
    }

    private val app = StartedApp(mapOf("weather_api_url" to "http://127.0.0.1:$apiPort", "weather_geocoding_url" to "http://127.0.0.1:$apiPort",
        "geo_api_url" to "http://127.0.0.1:$apiPort"))

    @After
    fun stop() {
        app.stop()
        apis.destroy()
    }

    private fun obj(text: String) = Json.parseToJsonElement(text).jsonObject

    @Test
    fun aSearchedCityGivesTheWeatherNow() {
        assertEquals("false", obj(app.api("GET", "/api/weather").second)["configured"]!!.jsonPrimitive.content)
        val place = obj(app.api("GET", "/api/weather/search?name=oslo").second)["results"]!!.jsonArray.single().jsonObject
        val lat = place["latitude"]!!.jsonPrimitive.content
        val put = app.api("PUT", "/api/weather/config", """{"city":"Oslo","latitude":$lat,"longitude":${place["longitude"]},"unit":"fahrenheit"}""")
        assertEquals(200, put.first)
        assertEquals("Oslo", obj(app.api("GET", "/api/weather/config").second)["city"]!!.jsonPrimitive.content)
        val now = obj(app.api("GET", "/api/weather").second)
        // 30 - 59.9/2 °C = 0.0 °C = 32 °F
        assertEquals("32.0", now["temperature"]!!.jsonPrimitive.content)
        assertEquals("Oslo", now["city"]!!.jsonPrimitive.content)
    }

    @Test
    fun theStartUpGeoCheckStoresTheCountryOfThisMachinesAddress() {
        var geo = obj(app.api("GET", "/api/geo").second)
        for (i in 0 until 50) if (geo["source"]!!.jsonPrimitive.content == "unknown") geo = obj(app.api("GET", "/api/geo").second.also { Thread.sleep(100) }) else break
        // The stand-in places the loopback in China.
        assertEquals("CN", geo["country"]!!.jsonPrimitive.content)
        assertEquals("cached", geo["source"]!!.jsonPrimitive.content)
        assertEquals("detected", obj(app.api("POST", "/api/geo/detect").second)["source"]!!.jsonPrimitive.content)
    }

    @Test
    fun aBadConfigOrAnEmptySearchIsRefused() {
        assertEquals(400, app.api("PUT", "/api/weather/config", """{"latitude":91}""").first)
        assertEquals(400, app.api("PUT", "/api/weather/config", """{"unit":"kelvin"}""").first)
        assertEquals(400, app.api("GET", "/api/weather/search?name=").first)
    }
}
