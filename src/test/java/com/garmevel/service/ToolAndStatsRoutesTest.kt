package com.garmevel.service

import androidx.room.Room
import com.garmevel.core.database.AlertRecord
import com.garmevel.core.database.AppDatabase
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket
import java.time.LocalDate
import java.time.ZoneId

/** /api/diagnostic, /api/traffic, /api/alerts, /api/system and /api/cpu-probe through the app as its start wires it. */
@RunWith(RobolectricTestRunner::class)
class ToolAndStatsRoutesTest {
    private val app = StartedApp()

    @After
    fun stop() = app.stop()

    /** Writes to the app's own database file, which the started app reads. */
    private fun db(block: suspend AppDatabase.() -> Unit) {
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, BackendService.DATABASE_NAME).build()
        try { runBlocking { db.block() } } finally { db.close() }
    }

    private val todayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun json(body: String): JsonObject = Json.parseToJsonElement(body).jsonObject

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun diagnosticToolsReachThisMachineAndRejectABadHost() {
        ServerSocket(0).use { server ->
            val tcp = json(app.post("/api/diagnostic/tcp", """{"host":"127.0.0.1","port":${server.localPort}}"""))
            assertEquals("0", tcp.text("exit_code"))
            assertTrue(tcp.text("output"), tcp.text("output").startsWith("tcp connect 127.0.0.1:${server.localPort} ok"))
            val probe = json(app.post("/api/diagnostic/probe", """{"variant":0,"host":"127.0.0.1","port":${server.localPort}}"""))
            assertEquals("true", probe.text("result"))
        }
        val dns = json(app.post("/api/diagnostic/dns", """{"host":"localhost"}"""))
        assertEquals("0", dns.text("exit_code"))
        assertTrue(dns.text("output"), "address: 127.0.0.1" in dns.text("output"))
        val (status, body) = app.api("POST", "/api/diagnostic/ping", """{"host":"127.0.0.1; reboot"}""")
        assertEquals(400, status)
        assertEquals("invalid host", json(body).text("error"))
    }

    @Test
    fun trafficSumsTheHourlyTableByDayAndPeriod() {
        db {
            trafficHourlyDao().addUsage(todayStart, 1000, 100, 1)
            trafficHourlyDao().addUsage(todayStart, 500, 50, 2)
            trafficHourlyDao().addUsage(todayStart - 86_400_000, 7, 3, 3)
        }
        val day = json(app.api("GET", "/api/traffic/stats?period=day").second)
        assertEquals(listOf("1500", "150", "1650"), listOf("rx_bytes", "tx_bytes", "total_bytes").map { day.text(it) })
        val week = json(app.api("GET", "/api/traffic/stats").second)
        assertEquals("week", week.text("period"))
        assertEquals("1660", week.text("total_bytes"))
        assertEquals(7, week["days"]!!.jsonArray.size)
        assertEquals(400, app.api("GET", "/api/traffic/stats?period=year").first)
    }

    @Test
    fun alertsPageByCursorUnderFiltersAndCountByDay() {
        val yesterday = todayStart - 86_400_000
        fun alert(type: String, level: String, ts: Long) = AlertRecord(type = type, level = level, message = "m", value = "1", threshold = "2", timestamp = ts)
        db {
            alertDao().insert(alert("battery", "warning", yesterday + 1_000))
            alertDao().insert(alert("temperature", "critical", yesterday + 2_000))
            alertDao().insert(alert("temperature", "warning", todayStart))
        }
        val first = json(app.api("GET", "/api/alerts?limit=2").second)
        assertEquals(listOf("3", "2", "true"), listOf("total", "count", "hasMore").map { first.text(it) })
        val next = json(app.api("GET", "/api/alerts?limit=2&cursor=${first.text("nextCursor")}").second)
        assertEquals("battery", next["alerts"]!!.jsonArray.single().jsonObject.text("type"))
        val warnings = json(app.api("GET", "/api/alerts?level=warning&limit=0").second)
        assertEquals(listOf("1", "2"), listOf(warnings.text("count"), warnings.text("total")))
        assertEquals("1", warnings["counts"]!!.jsonObject["by_type"]!!.jsonObject.text("battery"))
        assertEquals(400, app.api("GET", "/api/alerts?level=urgent").first)
        val days = json(app.api("GET", "/api/alerts/stats?start=$yesterday&end=${todayStart + 1}").second)
        assertEquals("3", days.text("total"))
        assertEquals("2", days["days"]!!.jsonObject.text(LocalDate.now().minusDays(1).toString()))
        assertEquals(400, app.api("GET", "/api/alerts/stats?start=5&end=5").first)
    }

    @Test
    fun systemRoutesReadTheModemAndThisHostAndRejectABadPropertyKey() {
        assertEquals("STANDIN", json(app.api("GET", "/api/system/status").second).text("network_provider"))
        assertTrue(app.api("GET", "/api/system/capabilities").second.contains("\"sms\""))
        val conns = json(app.api("GET", "/api/system/connections").second)
        assertTrue(conns.toString(), conns.text("tcp").toInt() + conns.text("tcp6").toInt() >= 1)
        assertTrue(json(app.api("GET", "/api/system/zones").second).text("count").toInt() >= 1)
        // The device's getprop and getenforce: stubs/ stands for them.
        assertEquals("Enforcing", json(app.api("GET", "/api/system/selinux").second).text("mode"))
        assertEquals("15", json(app.api("GET", "/api/system/properties/ro.build.version.release").second).text("value"))
        assertEquals(400, app.api("GET", "/api/system/properties/ro.build-id").first)
        // Today and this month are summed from the hourly table; last month's hour counts in neither.
        val monthStart = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val earlierThisMonth = if (monthStart < todayStart) 20L else 0L
        db {
            trafficHourlyDao().addUsage(todayStart, 1000, 100, 1)
            trafficHourlyDao().addUsage(monthStart - 3_600_000, 7, 3, 2)
            if (earlierThisMonth > 0) trafficHourlyDao().addUsage(monthStart, earlierThisMonth, 2, 3)
        }
        val traffic = json(app.api("GET", "/api/system/traffic").second)
        assertEquals("1000", traffic["today"]!!.jsonObject.text("rx_bytes"))
        assertEquals("${1000 + earlierThisMonth}", traffic["month"]!!.jsonObject.text("rx_bytes"))
    }

    @Test
    fun cpuProbeGivesTheCpuUseAndSaysWhatTheThermalZonesGave() {
        val probe = json(app.api("GET", "/api/cpu-probe").second)
        assertTrue(probe.toString(), probe.text("cpu_usage").toDouble() in 0.0..100.0)
        assertTrue(probe.toString(), probe.text("detail").startsWith("/sys/class/thermal"))
        assertTrue(probe.text("cpuinfo").contains("processor"))
    }
}
