/*
 * Serves traffic statistics over HTTP by reading the period query parameter, loading a summary
 * from the hourly traffic table as of the current time, and replying with whole-range totals plus
 * one entry per day. An invalid period gets an error reply instead.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 流量统计：period=day|week|month（缺省为 week），数据取自小时流量表
 *
 * 返回按天汇总：日期（MM-dd）、上行/下行/总量（字节）
 */
class TrafficStatsRoute(private val appComponent: TrafficService) {
    suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>) {
        // A missing period falls back to week; any other value goes to the repository unchecked,
        // which decides whether it is valid.
        val period = context.call.queryParam("period") ?: "week"
        val repo = TrafficStatsRepository(appComponent.database.trafficHourlyDao())
        val summary = try {
            repo.loadSummary(period, System.currentTimeMillis())
        } catch (e: IllegalArgumentException) {
            // The repository's IllegalArgumentException becomes a 400 reply, using its message
            // when it has one.
            context.call.respondWithError(
                HttpStatusCode.BadRequest,
                "BAD_REQUEST",
                message = e.message ?: "period must be day|week|month",
                details = emptyMap(),
            )
            // Returning here keeps the call from sending a second response.
            return
        }

        // A new formatter is built for each call because SimpleDateFormat is not thread-safe;
        // labels use the default time zone.
        val dayFmt = SimpleDateFormat("MM-dd", Locale.CHINA)
        // total_bytes is rx plus tx; for example, 300 received plus 200 sent gives 500.
        context.call.respond(ResponseFactory.toJsonElement(mapOf(
            "ok" to true,
            "period" to summary.period,
            "range_start" to summary.rangeStart,
            "range_end" to summary.rangeEnd,
            "rx_bytes" to summary.rxBytes(),
            "tx_bytes" to summary.txBytes(),
            "total_bytes" to summary.rxBytes() + summary.txBytes(),
            "summary" to repo.describe(summary),
            "days" to summary.days.map { d ->
                mapOf(
                    "day_start" to d.dayStart,
                    "day_label" to dayFmt.format(Date(d.dayStart)),
                    "rx_bytes" to d.rxBytes,
                    "tx_bytes" to d.txBytes,
                    "total_bytes" to d.totalBytes(),
                )
            },
        )))
    }
}
