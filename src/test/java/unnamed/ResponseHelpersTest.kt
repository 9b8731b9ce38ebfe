/*
 * Checks how ResponseFactory.toJsonElement turns nested Kotlin values into JSON, and how the error
 * helpers answer on a live Netty server with configureJson and configureStatusPages installed. The
 * second test posts raw bodies to two routes and compares the status and the exact body text.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

class ResponseHelpersTest {
    /**
     * A private enum, used to check that an enum value is written as its name.
     */
    private enum class Mode { FIXED }

    @Test
    fun nestedValuesBecomeTheJsonTheyStandFor() {
        // The input covers null, an enum, a non-string map key, an array containing null, an
        // existing JsonElement and a primitive array.
        val json = ResponseFactory.toJsonElement(
            mapOf(
                "n" to 1, "d" to 2.5, "s" to "x", "b" to true, "none" to null, "mode" to Mode.FIXED,
                "list" to listOf(1, mapOf(2 to "two"), arrayOf("a", null)), "raw" to JsonArray(listOf(JsonPrimitive(7))),
                "bytes" to longArrayOf(3L),
            )
        )
        // Map order is kept, the Int key 2 becomes "2", 2.5 stays a decimal, and the JsonArray is
        // passed through as [7].
        assertEquals(
            """{"n":1,"d":2.5,"s":"x","b":true,"none":null,"mode":"FIXED","list":[1,{"2":"two"},["a",null]],"raw":[7],"bytes":[3]}""",
            json.toString(),
        )
    }

    @Test
    fun handlersAnswerErrorsWithStatusCodeMessageAndDetails() {
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(Netty, port = port, host = "127.0.0.1") {
            install(ContentNegotiation) { configureJson() }
            install(StatusPages) { configureStatusPages() }
            routing {
                // The details map is written as a nested JSON object under "details".
                post("/busy") { call.respondWithError(HttpStatusCode.Conflict, "BUSY", "try later", mapOf("retry" to 3)) }
                // This route puts the parsed request body into the message and answers 200.
                post("/echo") { call.respondWithError(HttpStatusCode.OK, "ECHO", call.receiveJsonObject().toString()) }
            }
        }.start(wait = false)
        try {
            fun post(path: String, body: String): Pair<Int, String> {
                val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
                c.requestMethod = "POST"
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(body.toByteArray()) }
                return c.responseCode to ((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
            }
            assertEquals(409 to """{"code":"BUSY","message":"try later","details":{"retry":3}}""", post("/busy", ""))
            // A blank body "  " is read as an empty object, so the message is "{}". Details
            // default to {} when none are given.
            assertEquals(200 to """{"code":"ECHO","message":"{}","details":{}}""", post("/echo", "  "))
            // A top-level array is not a JSON object, so the status pages answer 400 with code
            // BAD_REQUEST.
            val (status, body) = post("/echo", "[1]")
            assertEquals(400, status)
            assertEquals(true, body.contains("\"code\":\"BAD_REQUEST\""))
        } finally {
            // The finally block stops the server even if an assertion fails.
            server.stop(0, 500)
        }
    }
}
