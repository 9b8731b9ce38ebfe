package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/** JSON-RPC client of the local aria2 engine (its address and secret are set when the engine starts). */
class Aria2Client {
    /** The engine binary's version from its probe; null when the probe failed. */
    @Volatile var version: String? = null
    @Volatile private var endpoint: String? = null
    @Volatile private var secret: String = ""
    @Volatile private var ready = false
    private val known = ConcurrentHashMap.newKeySet<String>()

    fun connect(endpoint: String?, secret: String) {
        this.endpoint = endpoint
        this.secret = secret
        ready = false
        known.clear()
    }

    fun isReady(): Boolean {
        if (!ready) ready = runCatching { call("aria2.getVersion", emptyList()) != null }.getOrDefault(false)
        return ready
    }

    /** One RPC call; an error answer throws IOException with aria2's message. */
    fun call(method: String, params: List<JsonElement>): JsonElement? {
        val url = endpoint ?: throw IOException("aria2 engine not started")
        val body = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", method)
            put("method", method)
            put("params", JsonArray(listOf(JsonPrimitive("token:$secret")) + params))
        }
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = 3000
        c.readTimeout = 10000
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        val answer = Json.parseToJsonElement(stream.bufferedReader().use { it.readText() }).jsonObject
        answer["error"]?.let { throw IOException(it.jsonObject["message"]?.jsonPrimitive?.contentOrNull ?: it.toString()) }
        return answer["result"]
    }

    fun addDownload(uris: List<String>, name: String?, connections: Int, maxSpeed: Long?): DownloadResponse {
        val options = buildJsonObject {
            put("max-connection-per-server", connections.toString())
            put("split", connections.toString())
            if (name != null) put("out", name)
            if (maxSpeed != null) put("max-download-limit", maxSpeed.toString())
        }
        return try {
            val gid = call("aria2.addUri", listOf(JsonArray(uris.map(::JsonPrimitive)), options))!!.jsonPrimitive.content
            known.add(gid)
            OkResult(gid)
        } catch (e: IOException) {
            val message = e.message
            if (message != null && message.contains("InfoHash") && message.contains("already registered")) {
                DownloadResponse.DownloadPendingInfoHash(Regex("[0-9a-fA-F]{40}").find(message)?.value)
            } else {
                DownloadResponse.DownloadFailure(message)
            }
        }
    }

    fun tellStatus(gid: String): JsonObject? = call("aria2.tellStatus", listOf(JsonPrimitive(gid)))?.jsonObject

    fun tellActive(): List<JsonObject> = call("aria2.tellActive", emptyList())?.jsonArray?.map { it.jsonObject }.orEmpty()

    fun tellWaiting(): List<JsonObject> =
        call("aria2.tellWaiting", listOf(JsonPrimitive(0), JsonPrimitive(1000)))?.jsonArray?.map { it.jsonObject }.orEmpty()

    fun tellStopped(): List<JsonObject> =
        call("aria2.tellStopped", listOf(JsonPrimitive(0), JsonPrimitive(1000)))?.jsonArray?.map { it.jsonObject }.orEmpty()

    /** Drops a gid from the client's own tracking. */
    fun forget(gid: String) {
        known.remove(gid)
    }
}
