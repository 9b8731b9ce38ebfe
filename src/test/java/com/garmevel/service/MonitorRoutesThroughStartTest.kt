package com.garmevel.service

import androidx.room.Room
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.CpuHistoryRecord
import com.garmevel.core.database.MemoryHistoryRecord
import com.garmevel.core.database.SignalRecord
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** /api/monitor: history from rows the test puts in the app's database, and the monitor preferences. */
@RunWith(RobolectricTestRunner::class)
class MonitorRoutesThroughStartTest {
    private var app: StartedApp? = null

    @After
    fun stop() {
        app?.stop()
    }

    private fun call(method: String, path: String, body: String? = null): Pair<Int, JsonObject> =
        app!!.api(method, path, body).let { (status, text) -> status to Json.parseToJsonElement(text).jsonObject }

    @Test
    fun historyAndSeriesComeFromTheDatabaseAndPreferencesAreKept() {
        val now = System.currentTimeMillis()
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, BackendService.DATABASE_NAME).build()
        runBlocking {
            db.cpuHistoryDao().insertAll(listOf(CpuHistoryRecord(0, 10.0, 4, 1800.0, 40.0, now - 3600_000), CpuHistoryRecord(0, 30.0, 4, 1800.0, 50.0, now - 48 * 3600_000L)))
            db.signalDao().insert(SignalRecord(rsrp = -90, sinr = 15, rsrq = -10, rssi = -60, rat = "LTE", operator = "t", timestamp = now - 60_000))
            db.memoryHistoryDao().insertAll(listOf(MemoryHistoryRecord(0, 100, 20, 80, 20.0, 1_000), MemoryHistoryRecord(0, 100, 60, 40, 60.0, 2_000)))
        }
        db.close()
        app = StartedApp()

        val (_, cpu) = call("GET", "/api/monitor/history/cpu?hours=24")
        assertEquals("1", cpu["count"]!!.jsonPrimitive.content)
        assertEquals("24", cpu["period_hours"]!!.jsonPrimitive.content)
        assertTrue(cpu["records"]!!.jsonArray.single().jsonObject.containsKey("usagePercent"))
        assertEquals("""{"timestamp":${now - 60_000},"rsrp":-90,"sinr":15}""", call("GET", "/api/monitor/history").second["records"]!!.jsonArray.first().toString())
        val (_, series) = call("GET", "/api/monitor/series/memory?from=0&to=10000&bucket=10000")
        val point = series["points"]!!.jsonArray.single().jsonObject
        assertEquals(listOf("5000", "40.0", "20.0", "60.0"), listOf("t", "avg", "min", "max").map { point[it]!!.jsonPrimitive.content })

        // Table sizes are estimated per row: 2 CPU rows × 60 bytes ≈ 0.1 KiB.
        val cpuTable = call("GET", "/api/monitor/metrics").second["tables"]!!.jsonArray.first().jsonObject
        assertEquals(listOf("cpu_history", "2", "0.1"), listOf("name", "count", "size_kb").map { cpuTable[it]!!.jsonPrimitive.content })

        val (status, _) = call("PUT", "/api/monitor/preferences", """{"defaultHours":6,"retentionDays":30,"smartLoopIdleBps":2048}""")
        assertEquals(200, status)
        val (_, prefs) = call("GET", "/api/monitor/preferences")
        assertEquals(listOf("6", "30", "2048"), listOf("defaultHours", "retentionDays", "smartLoopIdleBps").map { prefs[it]!!.jsonPrimitive.content })
    }

    @Test
    fun preferencesWithCriticalNotAboveWarnAreRejected() {
        app = StartedApp()
        val (status, body) = call("PUT", "/api/monitor/preferences", """{"thermalWarnC":80,"thermalCriticalC":80}""")
        assertEquals(400, status)
        assertEquals("BAD_REQUEST", body["code"]!!.jsonPrimitive.content)
        assertEquals("80", call("GET", "/api/monitor/preferences").second["thermalCriticalC"]!!.jsonPrimitive.content)
    }
}
