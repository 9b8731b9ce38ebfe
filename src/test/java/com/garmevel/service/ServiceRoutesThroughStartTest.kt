package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** /api/service: the restart answers, then stops the running service. */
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
}
