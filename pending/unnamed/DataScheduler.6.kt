/*
 * Pulls verification codes out of received SMS records and stores them through the DAO, one scan
 * round per call. Each message not already stored is either handed to the router, when it yields a
 * DelegatedRoute, or parsed by the gateway client. Each stored code is also written into the
 * caller's map under its message id.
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
    @Volatile private var enabled = false
    @Volatile private var alertPercent: Int? = null
    /**
     * 验证码提取。仅扫 received 短信；已入库的跳过，
     * 交由 [SmsRouter.dispatch] 处理的短信不在本地提取。返回本轮实提条数。
     */
    suspend fun extractVerificationCodes(
        gw: GoformClient, messages: List<SmsRecord>, metricsSmsFrom: MutableMap<Long, String>
    ): Int {
        // With no DAO nothing can be stored, so the round reports zero.
        val dao = smsCodeDao ?: return 0
        val router = smsRouter
        var n = 0
        for (m in messages) {
            if (m.type != "received") continue
            // The per-message try rethrows CancellationException so coroutine cancellation still
            // stops the loop; any other failure only skips that message.
            try {
                val id = m.id
                // A positive count means the id is already stored, so rescanning the same list
                // neither re-inserts nor re-dispatches it.
                if (dao.exists(id) > 0) continue
                val route = router?.route(m.from, m.content)
                if (router != null && route is DelegatedRoute) {
                    router.dispatch(id, m.from, m.content, route, "vc")
                    continue
                }
                val code = gw.extractVerificationCode(m.from, m.content, id, m.date)
                if (code != null) {
                    dao.insert(code)
                    // The map value is the extracted code string, not the sender.
                    metricsSmsFrom[id] = code.code
                    n++
                    AppLog.info(logTag, "VC extracted: from=${code.source}")
                }
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) { AppLog.warn(logTag, "VC 提取失败，跳过该条：msgId=" + m.id + " from=" + m.from + ": ${e.message}") }
        }
        // Only locally inserted codes are counted, never delegated ones.
        return n
    }

}
