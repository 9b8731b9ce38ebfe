package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /api/dlna from the started app. */
@RunWith(RobolectricTestRunner::class)
class DlnaRoutesTest {
    private val app = StartedApp()

    @After
    fun stop() = app.stop()

    @Test
    fun theSwitchIsStoredAndReported() {
        assertEquals("""{"enabled":false,"running":false,"hasClients":false,"clients":[]}""", app.api("GET", "/api/dlna/status").second)
        assertEquals("""{"enabled":true,"running":false,"hasClients":false,"clients":[]}""", app.post("/api/dlna/switch", """{"enabled":true}"""))
        assertEquals(400, app.api("POST", "/api/dlna/switch", """{"enabled":"yes"}""").first)
        assertEquals("""{"enabled":true,"running":false,"hasClients":false,"clients":[]}""", app.api("GET", "/api/dlna/status").second)
    }
}
