package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.ConsoleHistoryRecord
import com.garmevel.core.database.DbTest
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsoleRoutesTest : DbTest() {

    private fun row(channel: String, command: String, at: Long) = ConsoleHistoryRecord(
        channel = channel, command = command, as_root = false, exit_code = 0, stdout = "", stderr = "",
        ok = true, truncated = false, duration_ms = 0, source = "web", created_at = at)

    private fun repo(): ConsoleHistoryRepository {
        val dao = db.consoleHistoryDao()
        return ConsoleHistoryRepository(dao, ConsoleHistoryStore(dao, WebSocketBroadcast(WebSocketManager())))
    }

    /** Serves the console group on a free port and returns each call's status and body. */
    private suspend fun serve(repo: ConsoleHistoryRepository, block: suspend ((String, String, String?) -> Pair<Int, String>) -> Unit) {
        System.setProperty("io.netty.noNative", "true")
        System.setProperty("io.netty.noUnsafe", "true")
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(Netty, port = port) {
            install(ContentNegotiation) { json() }
            routing { route("/api/console") { consoleRoutes(repo) } }
        }.start()
        try {
            block { method, path, body ->
                val conn = URL("http://127.0.0.1:$port/api/console$path").openConnection() as HttpURLConnection
                conn.requestMethod = method
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.outputStream.use { it.write(body.toByteArray()) }
                }
                val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
                conn.responseCode to stream.bufferedReader().readText()
            }
        } finally {
            server.stop(0, 0)
        }
    }

    @Test
    fun saveRecordStoresTheCommandAndKeepsTheNewest500OfItsChannel() = run {
        val dao = consoleHistoryDao()
        dao.insertAll((1..500L).map { row("shell", "old$it", it) } + row("at", "AT", 1))
        val saved = repo().cache.saveRecord("shell", "ls -l", true, exitCode = 1, isError = true,
            text = "x".repeat(ConsoleHistoryRecord.MAX_TEXT_CHARS + 1), detail = "denied", timestamp = 40, source = "cli")!!
        assertEquals(saved, dao.getPaged("shell", null, null, 1).single())
        assertEquals(listOf("ls -l", "true", "1", "denied", "false", "true", "40", "unknown"), saved.run {
            listOf(command, "$as_root", "$exit_code", stderr, "$ok", "$truncated", "$duration_ms", source) })
        assertEquals(500, dao.countBy("shell"))
        assertEquals("old2", dao.getPaged("shell", null, null, 500).last().command)
        assertEquals(1, dao.countBy("at"))
    }

    @Test
    fun importKeepsValidEntriesUpTo1000AndClearTakesOneChannelOrAll() = run {
        val dao = consoleHistoryDao()
        serve(repo()) { call ->
            val body = """{"entries":[{"id":9,"channel":"shell","command":"ls","created_at":5},
                {"channel":"usb","command":"ls"},{"channel":"at","command":" "},{"channel":"at","command":"AT+CSQ"}]}"""
            assertEquals(200 to """{"success":true,"imported":2,"received":4}""", call("POST", "/history/import", body))
            val rows = dao.getPaged(null, null, null, 10)
            assertEquals(listOf("AT+CSQ", "ls"), rows.map { it.command })
            assertEquals(5L, rows[1].created_at)
            assertTrue(rows[0].created_at > 5)
            assertEquals(400, call("POST", "/history/import", """{"entries":5}""").first)

            val many = (1..1001).joinToString(",", """{"entries":[""", "]}") { """{"channel":"shell","command":"c$it"}""" }
            assertEquals(200 to """{"success":true,"imported":1000,"received":1001}""", call("POST", "/history/import", many))
            assertEquals(500, dao.countBy("shell"))

            assertEquals(200 to """{"success":true,"channel":"at"}""", call("DELETE", "/history?channel=at", null))
            assertEquals(0 to 500, dao.countBy("at") to dao.countBy("shell"))
            assertEquals(200 to """{"success":true,"channel":null}""", call("DELETE", "/history?channel=usb", null))
            assertEquals(0, dao.countBy(null))
        }
    }
}
