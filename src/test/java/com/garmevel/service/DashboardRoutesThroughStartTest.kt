package com.garmevel.service

import androidx.room.Room
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.TrafficHourlyUsage
import com.garmevel.core.database.TrafficRecord
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** /api/dashboard: traffic totals from rows the test puts in the app's database, the modem's network and identity. */
@RunWith(RobolectricTestRunner::class)
class DashboardRoutesThroughStartTest {
    private var app: StartedApp? = null

    @After
    fun stop() {
        app?.stop()
    }

    private fun get(path: String): JsonObject = Json.parseToJsonElement(app!!.api("GET", path).second).jsonObject

    private fun JsonObject.text(vararg path: String): String =
        path.dropLast(1).fold(this) { o, k -> o[k]!!.jsonObject }[path.last()]!!.jsonPrimitive.content

    @Test
    fun dashboardAnswersTrafficNetworkAndIdentity() {
        val now = System.currentTimeMillis()
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, BackendService.DATABASE_NAME).build()
        runBlocking {
            db.trafficDao().insertAll(listOf(TrafficRecord(0, 100, 10, 0, 0, now - 60_000), TrafficRecord(0, 500, 50, 0, 0, now)))
            val hour = now - now % 3600_000
            db.trafficHourlyDao().insertIgnore(TrafficHourlyUsage(hour, 1000, 100))
            db.trafficHourlyDao().insertIgnore(TrafficHourlyUsage(hour - 3600_000, 2000, 200))
        }
        db.close()
        System.setProperty("device.battery_level", "57")
        app = try { StartedApp() } finally { System.clearProperty("device.battery_level") }
        val summary = get("/api/dashboard/summary")
        val summaryAt = System.currentTimeMillis()

        val traffic = get("/api/dashboard/traffic")
        assertEquals(listOf("500", "50", "2"), listOf(traffic.text("session", "rx_bytes"), traffic.text("session", "tx_bytes"), traffic.text("record_count")))
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1) assertEquals("3000", traffic.text("month", "rx_bytes"))
        val dashboard = get("/api/dashboard")
        assertEquals("STANDIN", dashboard.text("network", "operator"))
        assertEquals("860000000000001", dashboard.text("identity", "imei"))
        // The data folder's figures, from the file system that it is on.
        val (total, free, used) = listOf("total", "free", "used").map { dashboard.text("storage", it).toLong() }
        assertEquals(true, total > 0 && used == total - free)
        // The stand-in modem's ppp_connected reads as connected, so mobile data is on.
        val network = get("/api/dashboard/network")
        assertEquals(listOf("connected", "true"), listOf(network.text("ppp_status"), network.text("mobile_data")))
        assertEquals("STANDIN-F50", get("/api/dashboard/identity").text("model_name"))

        assertEquals("STANDIN", summary.text("device_info", "network", "operator"))
        assertEquals("57", summary.text("battery", "level"))
        assertEquals("500", summary.text("traffic_summary", "session", "rx_bytes"))
        // A newer sample shows in the traffic totals at once, in the summary once its 3 s entry has expired.
        Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, BackendService.DATABASE_NAME).build().apply {
            runBlocking { trafficDao().insert(TrafficRecord(0, 900, 90, 0, 0, System.currentTimeMillis())) }
            close()
        }
        assertEquals("900", get("/api/dashboard/traffic").text("session", "rx_bytes"))
        val again = get("/api/dashboard/summary")
        assertEquals(if (System.currentTimeMillis() - summaryAt < 3000) "500" else "900", again.text("traffic_summary", "session", "rx_bytes"))
    }
}
