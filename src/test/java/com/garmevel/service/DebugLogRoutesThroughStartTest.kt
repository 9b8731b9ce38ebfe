package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CrashLogger

/** /api/debug-logs: the log files in the app's log directory, their tails, and the crash log. */
@RunWith(RobolectricTestRunner::class)
class DebugLogRoutesThroughStartTest {
    private val app = StartedApp()

    @After
    fun stop() {
        app.stop()
    }

    @Test
    fun crashLogIsListedTailedAndDeleted() {
        repeat(40) { CrashLogger.INSTANCE.writeLog("line $it " + "x".repeat(40)) }
        val files = Json.parseToJsonElement(app.api("GET", "/api/debug-logs/files").second).jsonObject["files"]!!.jsonArray
        assertTrue(files.any { it.jsonObject["name"]!!.jsonPrimitive.content == "crash/crash.log" })
        // max_bytes below 1 KiB is raised to 1 KiB: the tail starts after the cut line and ends with the last one.
        val (status, tail) = app.api("GET", "/api/debug-logs/files/crash/crash.log?max_bytes=10")
        assertEquals(200, status)
        assertTrue(tail.length in 900..1024 && tail.trimEnd().endsWith("line 39 " + "x".repeat(40)))
        app.api("DELETE", "/api/debug-logs/files")
        assertEquals(404, app.api("GET", "/api/debug-logs/files/crash/crash.log").first)
    }

    @Test
    fun aNameWithADotDotSegmentIsNotServed() {
        CrashLogger.INSTANCE.writeLog("boom")
        assertEquals(200, app.api("GET", "/api/debug-logs/files/core.log").first)
        val (status, body) = app.api("GET", "/api/debug-logs/files/crash/%2E%2E/core.log")
        assertEquals(404, status)
        assertTrue(body.contains("log file not found"))
    }
}
