package unnamed

import com.garmevel.core.database.MailSendRecord
import com.garmevel.core.database.MailSendRecordDao
import java.util.concurrent.CancellationException

/**
 * Writes one forwarding record into the database and trims old rows per config.
 */
class SmsForwardRecordSaver(
    private val dao: MailSendRecordDao,
    private val scene: String,
    private val to: String,
    private val subject: String,
    private val channel: String,
    private val status: String,
    private val content: String,
    private val config: ForwardConfig,
) {
    /** Returns nothing; failures other than cancellation are logged and swallowed (不影响投递). */
    suspend fun save() {
        try {
            dao.insert(
                MailSendRecord(
                    scene = scene,
                    recipient = to,
                    subject = subject.take(120),
                    channel = channel,
                    outcome = status,
                    success = status == "sent",
                    error = content.take(200)
                )
            )
            // 修剪：条数上限（限制 100~5000）+ 可选天数保留（范围 0~365）
            val maxRows = (config.maxRecords?.invoke() ?: 500).coerceIn(100, 5000)
            // Keeps the newest rows within the row limit. An unset limit means 500, and a
            // configured 50 is raised to 100.
            dao.trimTo(maxRows)
            val retDays = (config.retentionDays?.invoke() ?: 30).coerceIn(0, 365)
            // A retention of 0 turns off age-based deletion, so only the row limit applies.
            if (retDays > 0) {
                // The 24L makes the multiplication Long. For example, 30 days is 2,592,000,000 ms,
                // which is more than Int can hold.
                dao.deleteOlderThan(System.currentTimeMillis() - retDays * 24L * 3600 * 1000)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops instead of being logged as a
            // write failure.
            throw e
        } catch (e: Exception) {
            AppLog.warn("SmsForwardController", "投递记录写入失败（投递本身不受影响）：${e::class.java.simpleName}: ${e.message}")
        }
    }
}
