package unnamed

import android.content.Context
import com.garmevel.core.database.TrafficHourlyDao
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull


suspend fun PipelineContext<Unit, ApplicationCall>.networkStatus(routes: NetworkService) {
    val info = try {
        val hub = NetworkService.hubSource(routes)
        hub.cache.fetchShared("hub:network-type-info", 30000L) { hub.networkTypeInfo() }
    } catch (e: Exception) {
        AppLog.warn("NetworkRoutes", "Failed to get network type info: " + e.message)
        null
    }
    val networkType = info?.networkType?.takeUnless { it.isBlank() }
    val operatorName = info?.networkProvider?.takeUnless { it.isBlank() }
    val pppStatus = info?.pppStatus
    val container = routes.container
    val mobileData = if (info != null) {
        info.pppStatus.contains("connected", true) && !info.pppStatus.contains("disconnected", true)
    } else {
        container.mobileDataIsConnected()
    }
    val response: Any? = mapOf(
        "network" to container.networkMap(),
        "mobile_data" to mobileData,
        "ppp_status" to (pppStatus ?: ""),
        "operator" to (operatorName ?: container.operatorName()),
        "network_type" to (networkType ?: container.networkTypeName())
    )
    val body: JsonElement = ResponseFactory.toJsonElement(response)
    call.respond(body)
}
