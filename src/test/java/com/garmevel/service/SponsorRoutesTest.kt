package com.garmevel.service

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.UpdateStandin

/** /api/sponsors: the bundled list until the list next to update_url (the update stand-in's) replaces it. */
@RunWith(RobolectricTestRunner::class)
class SponsorRoutesTest {
    private val updates = UpdateStandin()
    private val app = StartedApp(updates.prefs)

    @After
    fun stop() {
        app.stop()
        updates.stop()
    }

    @Test
    fun theRemoteListReplacesTheBundledOne() {
        val list = Json.parseToJsonElement(app.post("/api/sponsors/refresh", "{}")).jsonObject
        assertEquals("remote", list["source"]!!.jsonPrimitive.content)
        assertEquals("2", list["count"]!!.jsonPrimitive.content)
        assertEquals("2026-12-01", Json.parseToJsonElement(app.api("GET", "/api/sponsors").second).jsonObject["updatedAt"]!!.jsonPrimitive.content)
    }
}
