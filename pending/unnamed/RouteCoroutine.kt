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


class RouteCoroutine {
    suspend fun PipelineContext<Unit, ApplicationCall>.autoRevokePermissions(permissions: PermissionRoutes) {
        val json = call.receiveJsonObject()
        val requested = (json["permissions"] as? JsonArray)?.let { array ->
            val names = arrayListOf<String>()
            for (element in array) {
                val name = element.toString().trim('"').takeUnless { it.isBlank() }
                if (name != null) names.add(name)
            }
            names
        }
        val before = withContext(Dispatchers.IO) { permissions.listPermissions() }
        // Without an explicit list every fixable permission is a target
        val targets = before.filter { it.fixable }.filter { entry ->
            requested == null || requested.any { it == entry.shortName || it == entry.permission }
        }
        if (targets.isEmpty()) {
            val response: Any? = mapOf(
                "success" to true,
                "ok" to true,
                "attempted" to 0,
                "granted" to 0,
                "failed" to 0,
                "results" to emptyList<Any>(),
                "message" to "没有可补全的权限（要么都授上了，要么剩下的 shell 补不了）",
                "permissions" to PermissionRoutes.buildReport(permissions, before)
            )
            val body: JsonElement = ResponseFactory.toJsonElement(response)
            call.respond(body)
            return
        }
        val results = withContext(Dispatchers.IO) { permissions.grant(targets) }
        val autoRevoke = withContext(Dispatchers.IO) { permissions.disableAutoRevoke() }
        val after = withContext(Dispatchers.IO) { permissions.listPermissions() }
        val granted = results.count { it["ok"] == true }
        val response: Any? = mapOf(
            "success" to (granted > 0),
            "ok" to (granted > 0),
            "attempted" to results.size,
            "granted" to granted,
            "failed" to (results.size - granted),
            "results" to results,
            "auto_revoke" to autoRevoke,
            "permissions" to PermissionRoutes.buildReport(permissions, after)
        )
        val body: JsonElement = ResponseFactory.toJsonElement(response)
        call.respond(body)
    }
}
