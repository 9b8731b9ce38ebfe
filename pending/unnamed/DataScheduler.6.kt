/*
 * Converts raw traffic counter readings into per-hour usage rows against a saved baseline, and
 * pulls verification codes out of received SMS messages. recordTrafficHourly restores the last
 * sample from preferences on its first call. It then lets TrafficHourlyAccumulator.decide choose
 * between skipping and recording, saves the new baseline, and adds any recorded deltas to the
 * hourly table. extractVerificationCodes walks a message list and skips messages that are not
 * received or are already stored. It hands delegated routes to the router and stores what the
 * gateway extracts. Both methods rethrow cancellation and log other exceptions instead of
 * propagating them.
 */
package unnamed

import android.content.SharedPreferences
import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.SmsVerificationCodeDao
import com.garmevel.core.database.TrafficHourlyAccumulator
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class DataScheduler(
    private val database: AppDatabase,
    private val webSocket: WebSocketManager? = null,
    private val smsCodeDao: SmsVerificationCodeDao? = null,
    private val settings: AppSettings? = null,
    private val smsRouter: SmsRouter? = null,
    private val bootGraceMs: Long,
    private val batteryDeclared: Boolean = false,
    private val logTag: String
) {
    @Volatile private var running = false
    @Volatile private var enabled = false
    @Volatile private var alertPercent: Int? = null

    /** 小时用量采样器： 重启后从 (KV)恢复。 */
    @Volatile private var lastSample: TrafficHourlyAccumulator.Sample? = null
    /**
     * The flag is set before parsing, so a restore is tried at most once per instance, even when
     * the stored JSON is bad or settings is null. Later calls use only the in-memory lastSample.
     */
    @Volatile private var samplerRestored = false

    suspend fun recordTrafficHourly(rx: Long, tx: Long) {
        try {
            if (!samplerRestored) {
                samplerRestored = true
                settings?.prefs?.getString("traffic_hourly_sampler", null)?.let { raw ->
                    try {
                        val o = Json.parseToJsonElement(raw).jsonObject
                        val sampleAt = o["at"]?.jsonPrimitive?.longOrNull
                        val sampleRx = o["rx"]?.jsonPrimitive?.longOrNull
                        val sampleTx = o["tx"]?.jsonPrimitive?.longOrNull
                        // A baseline is rebuilt only when all three fields are longs. For example,
                        // {"at":1,"rx":5} has no tx, so it becomes null and is handled like a
                        // first sample.
                        lastSample = if (sampleAt != null && sampleRx != null && sampleTx != null) {
                            TrafficHourlyAccumulator.Sample(atMs = sampleAt, rx = sampleRx, tx = sampleTx)
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        AppLog.warn(logTag, "小时用量基准解析失败，按首次采样处理: ${e.message}")
                        // 明确丢弃坏基准，避免失败路径继续复用内存值。
                        lastSample = null
                    }
                }
            }
            // The current wall-clock time and the device's default zone are passed in, so the hour
            // bucket follows the device's local time.
            val decision = TrafficHourlyAccumulator.decide(lastSample, System.currentTimeMillis(), rx, tx, ZoneId.systemDefault())
            val next = when (decision) {
                is TrafficHourlyAccumulator.Decision.SkipDelta -> {
                    // A "no-change" skip is silent. Any other skip reason is logged, and its next
                    // sample still replaces the baseline.
                    if (decision.reason != "no-change") AppLog.info(logTag, "小时用量丢弃本次增量: ${decision.reason}")
                    decision.next
                }
                is TrafficHourlyAccumulator.Decision.Record -> decision.next
            }
            lastSample = next
            // 无变化时基准未变，不落盘。
            if (decision !is TrafficHourlyAccumulator.Decision.SkipDelta || decision.reason != "no-change") {
                val s = settings
                if (s != null) {
                    val json = buildJsonObject {
                        // These are the same at/rx/tx keys that the restore path reads.
                        put("at", next.atMs); put("rx", next.rx); put("tx", next.tx)
                    }.toString()
                    val editor: SharedPreferences.Editor = s.prefs.edit()
                    editor.putString("traffic_hourly_sampler", json)
                    editor.apply()
                }
            }
            if (decision is TrafficHourlyAccumulator.Decision.Record) {
                // By this point the baseline has already advanced in memory and in preferences. A
                // failure here is only logged, and this call does not retry the deltas.
                database.trafficHourlyDao().addUsage(decision.hourStart, decision.rxDelta, decision.txDelta, decision.next.atMs)
            }
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) { AppLog.warn(logTag, "小时用量落库失败: ${e.message}") }
    }

    /**
     * 验证码提取。仅扫 received 短信；已入库的跳过，
     * 交由 [SmsRouter.dispatch] 处理的短信不在本地提取。返回本轮实提条数。
     */
    suspend fun extractVerificationCodes(
        gw: GoformClient, messages: List<SmsRecord>, metricsSmsFrom: MutableMap<Long, String>
    ): Int {
        // Without a DAO, no message is examined and 0 is returned.
        val dao = smsCodeDao ?: return 0
        val router = smsRouter
        var n = 0
        for (m in messages) {
            if (m.type != "received") continue
            try {
                val id = m.id
                // Messages are deduplicated by message id against rows already in the code table.
                if (dao.exists(id) > 0) continue
                val route = router?.route(m.from, m.content)
                // Delegated messages go to the router instead of local extraction, and they are
                // not added to the returned count.
                if (router != null && route is DelegatedRoute) {
                    router.dispatch(id, m.from, m.content, route, "vc")
                    continue
                }
                val code = gw.extractVerificationCode(m.from, m.content, id, m.date)
                if (code != null) {
                    dao.insert(code)
                    // The extracted code is also recorded under its message id in the caller's
                    // map.
                    metricsSmsFrom[id] = code.code
                    n++
                    AppLog.info(logTag, "VC extracted: from=${code.source}")
                }
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) { AppLog.warn(logTag, "VC 提取失败，跳过该条：msgId=" + m.id + " from=" + m.from + ": ${e.message}") }
        }
        // The count covers only codes inserted on this call. A failing message is logged and
        // skipped, so it does not stop the loop.
        return n
    }

}
