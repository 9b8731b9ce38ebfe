package com.garmevel.service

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
import java.time.LocalTime
import com.garmevel.api.websocket.WebSocketManager
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import unnamed.AppConfig
import unnamed.AppContext
import unnamed.AtChannel
import unnamed.AutomationRule
import unnamed.ConfigHolder2
import unnamed.GoformClient
import unnamed.GoformClient2
import unnamed.ModemDefaults
import unnamed.ModemServices
import unnamed.ResponseCache
import unnamed.TaskScheduler
import java.nio.file.Files

/** /api/tasks and /api/rules: tasks fired by the scheduler's tick and logged, rules kept by the engine. */
@RunWith(RobolectricTestRunner::class)
class TaskRoutesTest {
    private val app = StartedApp()

    @After
    fun stop() {
        app.stop()
    }

    private fun obj(text: String) = Json.parseToJsonElement(text).jsonObject
    private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun aOneShotTaskFiresOnItsMinuteIsLoggedAndDisabled() {
        while (LocalTime.now().second > 50) Thread.sleep(500)
        val now = LocalTime.now()
        val task = obj(app.post("/api/tasks", """{"name":"off","hour":${now.hour},"minute":${now.minute},"repeat":false,
            "actionType":"data_toggle","params":{"enabled":false}}"""))
        val id = task.str("id")
        var logs = obj(app.api("GET", "/api/tasks/$id/logs").second)
        for (i in 0 until 40) if (logs.str("count") == "0") { Thread.sleep(250); logs = obj(app.api("GET", "/api/tasks/$id/logs").second) }
        val log = logs["logs"]!!.jsonArray.single().jsonObject
        assertEquals("true", log.str("success"))
        assertTrue(log.str("output").startsWith("DISCONNECT_NETWORK"))
        assertEquals("false", obj(app.api("GET", "/api/tasks/$id").second).str("enabled"))
        assertEquals(1, obj(app.api("GET", "/api/tasks").second)["tasks"]!!.jsonArray.size)
    }

    @Test
    fun tasksAreRefusedOrNotFound() {
        assertEquals(400, app.api("POST", "/api/tasks", """{"name":"x","cron":"61 * * * *"}""").first)
        assertEquals(404, app.api("GET", "/api/tasks/nope").first)
        assertEquals(404, app.api("DELETE", "/api/tasks/nope").first)
        val id = obj(app.post("/api/tasks", """{"name":"n","cron":"*/5 * * * *"}""")).str("id")
        assertEquals("m", obj(app.api("PUT", "/api/tasks/$id", """{"name":"m"}""").second).str("name"))
        // Fields at their defaults are in the answer too, as the server's own JSON writes them.
        assertEquals("true", obj(app.api("GET", "/api/tasks/$id").second).str("enabled"))
        app.post("/api/tasks/clear", "{}")
        assertEquals("0", obj(app.api("GET", "/api/tasks").second).str("count"))
    }

    @Test
    fun aRuleIsKeptUpdatedAndRemoved() {
        val rule = obj(app.post("/api/rules", """{"name":"cap","triggerParams":{"bytes":1000},"params":{"enabled":false}}"""))
        val id = rule.str("id")
        assertEquals("traffic_total_reached", rule.str("triggerType"))
        assertEquals("5000", obj(app.api("PUT", "/api/rules/$id", """{"cooldownMs":5000}""").second).str("cooldownMs"))
        assertEquals("1000", obj(app.api("GET", "/api/rules/$id").second)["triggerParams"]!!.jsonObject.str("bytes"))
        assertEquals("0", obj(app.api("GET", "/api/rules/$id/logs").second).str("count"))
        assertEquals(200, app.api("DELETE", "/api/rules/$id").first)
        assertEquals(404, app.api("GET", "/api/rules/$id").first)
        assertEquals(400, app.api("POST", "/api/rules", """{"name":""}""").first)
    }

    @Test
    fun aRuleFiresOnceTheTotalIsReachedAndNotAgainWithinItsCooldown() {
        val config = AppConfig.getInstance(RuntimeEnvironment.getApplication())
        val modem = ModemDefaults(AppContext(ConfigHolder2(config, ResponseCache { })), GoformClient(GoformClient2(config)),
            ModemServices(RuntimeEnvironment.getApplication(), AtChannel("127.0.0.1", 1)))
        val engine = TaskScheduler(Files.createTempDirectory("rules").toFile(), modem, WebSocketManager()).ruleEngine!!
        engine.rules["r"] = AutomationRule("r", "cap", true, "traffic_total_reached", mapOf("bytes" to "1000"), "data_toggle",
            mapOf("enabled" to "false"), 60_000L, 0L, emptyList<Any>())
        runBlocking {
            engine.reportTotalBytes(999)
            engine.reportTotalBytes(1000)
            engine.reportTotalBytes(5000)
        }
        val log = engine.rules["r"]!!.logs.single() as unnamed.ExecutionLog
        assertTrue(log.success && log.output.startsWith("DISCONNECT_NETWORK"))
        assertEquals(1, engine.history.size)
    }
}
