package com.garmevel.service

import androidx.room.Room
import com.garmevel.core.database.AppDatabase
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.time.Duration
import java.util.concurrent.CompletionStage
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

/**
 * The data scheduler as the service starts it: a WebSocket client on /ws/realtime gets the live CPU,
 * memory, signal and traffic pushes, the flush writes history rows from this machine and the stand-in modem, and
 * the local alert scan reports the lost mobile connection on the alert topic.
 */
@RunWith(RobolectricTestRunner::class)
class SchedulerThroughStartTest {
    private val app = StartedApp(mapOf("monitor_flush_interval_sec" to 5.toInt(), "monitor_alert_scan_sec" to 5.toInt(),
        "monitor_boot_grace_ms" to 10_000L, "goform_command_enabled" to true, "qos_shell_max_concurrent" to 1, "qos_cache_ttl_ms" to 1000L))

    @After
    fun stop() = app.stop()

    @Test
    fun realtimeClientGetsLiveValuesAndHistoryFills() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        app.http("GET", "/health", null)
        // Only a paired phone's signed handshake is let through.
        val closed = CompletableFuture<Int>()
        HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI("ws://127.0.0.1:${app.port}/ws/realtime"), object : WebSocket.Listener {
            override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? = null.also { closed.complete(statusCode) }
        }).get(10, TimeUnit.SECONDS)
        assertEquals(1008, closed.get(10, TimeUnit.SECONDS))
        val frames = app.realtime()
        val seen = HashMap<String, Map<String, String>>()
        val deadline = System.currentTimeMillis() + 20_000
        while (seen.keys.size < 4 && System.currentTimeMillis() < deadline) {
            val frame = Json.parseToJsonElement(frames.poll(1, TimeUnit.SECONDS) ?: continue).jsonObject
            seen[frame["type"]!!.jsonPrimitive.content] = frame["data"]!!.jsonObject.mapValues { it.value.toString().trim('"') }
        }
        assertEquals(setOf("cpu", "memory", "signal", "traffic"), seen.keys.intersect(setOf("cpu", "memory", "signal", "traffic")))
        assertEquals("-90", seen["signal"]!!["rsrp"])
        assertEquals("50000", seen["traffic"]!!["rx_speed"])
        assertTrue(seen["memory"]!!["total"]!!.toLong() > 0)

        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, BackendService.DATABASE_NAME).build()
        try {
            val rows = runBlocking {
                var counts = listOf(0, 0, 0, 0)
                repeat(30) {
                    if (counts.all { it > 0 }) return@repeat
                    Thread.sleep(500)
                    counts = listOf(db.cpuHistoryDao().getCount(), db.memoryHistoryDao().getRecordsSince(0).size,
                        db.signalDao().getCount(), db.trafficDao().getRecordsSince(0).size)
                }
                counts
            }
            assertTrue("history rows cpu/memory/signal/traffic: $rows", rows.all { it > 0 })
            assertEquals(-90, runBlocking { db.signalDao().getLatest()!!.rsrp })

            app.post("/api/device/goform/set", """{"goformId":"DISCONNECT_NETWORK","params":{"ppp_status":"ppp_disconnected"}}""")
            var alert: String? = null
            while (alert == null && System.currentTimeMillis() < deadline + 30_000) {
                alert = (frames.poll(1, TimeUnit.SECONDS) ?: continue).takeIf { it.contains("\"type\":\"alert\"") }
            }
            assertTrue(alert, alert!!.contains("\"type\":\"connectivity\""))
            assertEquals(1, runBlocking { db.alertDao().getCount() })
        } finally {
            db.close()
        }
    }

    @Test
    fun theThermalCheckSetsTheShellAndGoformLimitsFromTheLoad() {
        fun limits() = Json.parseToJsonElement(app.api("GET", "/api/qos/status").second).jsonObject.let {
            it["shell_qos"]!!.jsonObject["root"]!!.jsonObject["target"]!!.jsonPrimitive.int to it["goform_qos"]!!.jsonObject["cache_ttl_ms"]!!.jsonPrimitive.int
        }
        assertEquals(1 to 1000, limits())
        // The check's first round comes a minute after the start; the load and this machine's temperature then set
        // 2 to 5 root permits and a 3 to 5 s cache.
        var adjusted = limits()
        val deadline = System.currentTimeMillis() + 80_000
        while (adjusted == 1 to 1000 && System.currentTimeMillis() < deadline) adjusted = limits().also { Thread.sleep(2_000) }
        assertTrue("$adjusted", adjusted.first in 2..5 && adjusted.second in 3000..5000)
    }
}
