package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** /api/service: the restart answers, then stops the running service; the background switch stops and starts the data collection. */
@RunWith(RobolectricTestRunner::class)
class ServiceRoutesThroughStartTest {
    private val app = StartedApp()

    @After
    fun stop() {
        app.stop()
    }

    @Test
    fun restartStopsTheRunningService() {
        assertEquals(200, app.api("POST", "/api/service/restart", "{}").first)
        // The stop follows the answer, so it is waited for.
        val shadow = shadowOf(RuntimeEnvironment.getApplication())
        val stopped = (1..50).firstNotNullOfOrNull { shadow.nextStoppedService ?: null.also { Thread.sleep(100) } }
        assertEquals(BackendService::class.java.name, stopped?.component?.className)
    }

    @Test
    fun backgroundSwitchStopsAndStartsTheDataCollectionAndTheNextStartFollowsIt() {
        fun logged(text: String) = ShadowLog.getLogsForTag("UFI-AXIS-Core/DataScheduler").count { text in it.msg }
        assertEquals("""{"ok":true,"enabled":false}""", app.post("/api/service/background", """{"enabled":false}"""))
        assertEquals(1, logged("Stopping data scheduler"))
        app.stop()
        val starts = logged("Starting data scheduler")
        val again = StartedApp()
        try {
            assertEquals(starts, logged("Starting data scheduler"))
            assertEquals("""{"ok":true,"enabled":true}""", again.post("/api/service/background", """{"enabled":true}"""))
            assertEquals(starts + 1, logged("Starting data scheduler"))
            assertEquals(400, again.api("POST", "/api/service/background", """{"enabled":"yes"}""").first)
        } finally {
            again.stop()
        }
    }
}
