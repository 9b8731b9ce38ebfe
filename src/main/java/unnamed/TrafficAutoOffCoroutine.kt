/*
 * Builds a warning text from the usage figures, sends it through the controller and, only if
 * sending reports success, later asks the controller's airplane object to turn mobile data off. A
 * confirmed switch-off is recorded as JSON in the preferences under traffic_auto_off_state, tagged
 * with the cycle. Any non-true switch result is only logged. Errors other than cancellation are
 * logged and swallowed.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Mails a traffic warning and, if it was delivered, switches mobile data off one minute later.
 * The controller's busy flag is always cleared when the run ends.
 */
class TrafficAutoOffCoroutine(
    private val controller: ScheduleService,
    private val cycle: String,
    private val thresholdText: String,
    private val threshold: Int,
    private val usedBytes: Long,
    private val limitBytes: Long,
    private val policy: Config,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; all work runs sequentially in this suspend call.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val notice = buildString {
                append("本月流量已用 ")
                append(thresholdText)
                append("%（阈值 ")
                append(threshold)
                append("%）。")
                append('\n')
                append("已用: " + formatBytes(usedBytes) + " / 限额: " + formatBytes(limitBytes))
                append('\n')
                append("\n本邮件发出 1 分钟后将自动关闭移动数据网络 —— 这是你在流量管理里开启的自动保护，不是设备故障。\n")
                // The closing sentence depends on policy.restoreOnReset, so the mail tells the
                // user whether data comes back automatically.
                append(if (policy.restoreOnReset) "流量清零后会自动重新打开移动数据。" else "关闭后不会自动恢复，需要手动重新打开移动数据。")
                append('\n')
            }.trim()

            // A false result ends the run here, with no delay and no switch-off.
            val sent = controller.sendNotice("流量即将达到限额，1 分钟后将关闭移动数据", notice)
            if (!sent) {
                AppLog.info(
                    controller.tag,
                    "预警通知没能通报到位（SMTP 未配置齐全、场景未勾选，或重试后仍失败），本次不关闭移动数据"
                )
            } else {
                // Give the recipient a minute between the warning and the switch-off.
                delay(60_000L)
                val outcome = runCatching { controller.airplane.setEnabled(false) }

                // Both a thrown exception and a false result from setEnabled count as failure, so
                // the state is written only when the switch-off is confirmed.
                if (outcome.isSuccess && outcome.getOrNull() == true) {
                    val mark = System.currentTimeMillis()
                    val configCopy = controller.config
                    // The object holds the cycle, turned_off as true and the epoch-millisecond
                    // time of success.
                    val fenceJson = buildJsonObject {
                        put("cycle", cycle)
                        put("turned_off", true)
                        put("at", mark)
                    }.toString()
                    val prefs = configCopy.prefs
                    val editor = prefs.edit()
                    editor.putString("traffic_auto_off_state", fenceJson)
                    editor.apply()
                    AppLog.info(
                        controller.tag,
                        "已达流量告警阈值（" + thresholdText + "%），移动数据已自动关闭"
                    )
                } else {
                    AppLog.error(
                        controller.tag,
                        "自动关闭移动数据失败，将在下一轮重试",
                        null
                    )
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps a cancelled delay from being logged as a failure; the finally block
            // still runs.
            throw e
        } catch (boom: Exception) {
            AppLog.error(controller.tag, "自动关网流程异常", boom)
        } finally {
            controller.busy = false
        }
    }
}
