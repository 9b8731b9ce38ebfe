package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /api/qos/status: the shell and goform concurrency limits as the qos_* settings hold them. */
@RunWith(RobolectricTestRunner::class)
class QosRoutesTest {
    private val app = StartedApp()

    @After
    fun stop() {
        app.stop()
    }

    private fun status() = Json.parseToJsonElement(app.api("GET", "/api/qos/status").second).jsonObject

    private fun JsonObject.at(vararg path: String): Int =
        path.dropLast(1).fold(this) { o, k -> o[k]!!.jsonObject }[path.last()]!!.jsonPrimitive.int

    @Test
    fun statusFollowsTheQosSettings() {
        assertEquals(200, app.api("PUT", "/api/config", """{"qos_shell_max_concurrent":6,"qos_cache_ttl_ms":5000}""").first)
        val status = status()
        assertEquals(6, status.at("shell_qos", "root", "target"))
        assertEquals(5000, status.at("shell_qos", "cache", "ttl_ms"))
        assertEquals(5000, status.at("goform_qos", "cache_ttl_ms"))
    }

    @Test
    fun aTtlOutOfRangeIsRefusedAndTheCacheKeepsItsOwn() {
        app.api("PUT", "/api/config", """{"qos_cache_ttl_ms":4000}""")
        app.api("PUT", "/api/config", """{"qos_cache_ttl_ms":600001}""")
        assertEquals(4000, status().at("goform_qos", "cache_ttl_ms"))
    }
}
