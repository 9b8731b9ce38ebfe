/*
 * Serves one page of stored alerts for a Ktor route. Query parameters are read and checked, and an
 * opaque cursor is decoded into a timestamp and an id. The alert DAO fetches the page, while the
 * reporter supplies totals for the same filters. The reply carries a new cursor built from the
 * page's last record.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.util.Base64

/**
 * 历史告警记录列表（游标分页）
 *
 * Query Parameters:
 *   limit      = 50  (1~200)
 *   level      = AlertLevels.ALERT_LEVELS 中的值
 *   type       = AlertTypes.ALERT_TYPES 中的值
 *   unread     = true | false
 *   cursor     = Base64(timestamp.id)  下一页游标
 *   start_time = Long
 *   end_time   = Long
 */
class AlertListHandler(
    private val repository: AlertService
) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        val call = ctx.context
        // The cast throws ClassCastException if reporter is of any other type.
        val reporter = repository.reporter as BatteryReporter
        val alertDao = reporter.alertDao

        // A missing or non-numeric limit becomes 50 and is then clamped, so 0 gives 1 and 500
        // gives 200.
        val limit = (call.queryParam("limit")
            ?.toIntOrNull() ?: 50).coerceIn(1, 200)
        // A blank level counts as no filter, while an unknown value ends the request with a 400
        // through the non-local return inside let.
        val levelQ      = call.queryParam("level")
            ?.takeIf     { it.isNotBlank() }
            ?.let        { if (it in AlertLevels.ALERT_LEVELS) it
                        else return RequestHelpers.respondWithError(
                    call, HttpStatusCode.BadRequest, "BAD_REQUEST",
                    "level 必须是 ${AlertLevels.ALERT_LEVELS.joinToString("/")}", emptyMap()
                ) }
        val typeQ       = call.queryParam("type")
            ?.takeIf     { it.isNotBlank() }
            ?.let        { if (it in AlertTypes.ALERT_TYPES) it
                        else return RequestHelpers.respondWithError(
                    call, HttpStatusCode.BadRequest, "BAD_REQUEST",
                    "type 必须是 ${AlertTypes.ALERT_TYPES.joinToString("/")}", emptyMap()
                ) }
        val unreadQ     = call.queryParam("unread")?.toBooleanStrictOrNull()
        // Only the exact text true turns the unread filter on, and false, TRUE, junk or absence
        // all give false.
        val unread      = unreadQ == true
        val startTime   = call.queryParam("start_time")?.toLongOrNull()
        val endTime     = call.queryParam("end_time")?.toLongOrNull()

        val cursorStr = call.request.queryParameters["cursor"]
        // The cursor is the Base64 of timestamp.id, so text that decodes to 123.45 yields the pair
        // (123, 45).
        val (cursorTs, cursorId) = if (!cursorStr.isNullOrBlank()) {
            // A cursor that is not Base64 or has no dot throws and is caught here, so the request
            // quietly starts from the first page; a non-numeric half becomes null on its own.
            try {
                val decoded = String(Base64.getDecoder().decode(cursorStr))
                decoded.split(".").let {
                    Pair(it[0].toLongOrNull(), it[1].toLongOrNull())
                }
            } catch (e: Exception) { Pair(null, null) }
        } else Pair(null, null)

        val alerts = alertDao.getPaged(
            levelQ,
            typeQ,
            unread,
            startTime,
            endTime,
            cursorTs,
            cursorId,
            limit
        )
        // Totals use the same filters but not the cursor, so total stays the same on every page.
        val totalInfo = reporter.countAlerts(levelQ, typeQ, unread, startTime, endTime)

        // 生成 nextCursor：最后一条记录的 (timestamp, id) Base64 编码
        val nextCursor = alerts.lastOrNull()?.let {
            val raw = "${it.timestamp}.${it.id}"
            Base64.getEncoder().encodeToString(raw.toByteArray())
        }

        // hasMore is true whenever the page is full, so when exactly limit records remain, the
        // next request gets an empty list and a null nextCursor.
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "alerts"     to alerts,
                    "count"      to alerts.size,
                    "total"      to totalInfo.total,
                    "counts"     to totalInfo,
                    "nextCursor" to nextCursor,
                    "hasMore"    to (alerts.size >= limit)
                )
            )
        )
    }
}
