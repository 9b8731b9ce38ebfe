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


suspend fun PipelineContext<Unit, ApplicationCall>.trafficExpiry(stats: PlanRepository, routes: DevicePlanService) {
    val expiry = stats.expiry()
    val countdown = stats.countdown(System.currentTimeMillis())
    val period = PlanRepository.fixedPeriod(stats)
    val used: Long? = if (period == null) null else {
        val dao: TrafficHourlyDao = routes.database.trafficHourlyDao()
        val all = dao.listBetween(period.first, period.second)
        var total = 0L
        all.forEach { total += it.rxBytes + it.txBytes }
        total
    }

    val response: Any? = mapOf(
        "mode" to expiry.mode,
        "start_date" to (expiry.startDate ?: ""),
        "duration_days" to expiry.durationDays,
        "notify_days" to expiry.notifyDays,
        "expiry_at" to (countdown?.expiryAt ?: 0L),
        "days_left" to (countdown?.daysLeft ?: 0L),
        "fixed_usage_bytes" to (used ?: 0L),
        "requires_auto_clear_off" to (expiry.mode == "fixed")
    )
    val body: JsonElement = ResponseFactory.toJsonElement(response)
    call.respond(body)
}
