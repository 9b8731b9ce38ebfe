package unnamed

import android.content.SharedPreferences
import com.garmevel.core.database.MailSendRecord
import com.garmevel.core.database.MailSendRecordDao
import com.garmevel.notify.DeliveryOutcome
import com.garmevel.notify.NotificationDispatcher
import com.garmevel.notify.NotifyChannel
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import com.garmevel.notify.StoredChannelRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Properties
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

/** The mail channel's settings (SMS forwarding by mail): the SMTP server and the addresses, scenes, level and daily limit. */
data class SmsForwardConfig(
    val enabled: Boolean,
    val smtpHost: String,
    val smtpPort: Int,
    val smtpUser: String,
    val smtpPass: String,
    val smtpFrom: String,
    val smtpTo: String,
    val forwardDevInfo: Boolean,
    val scenes: Set<String>,
    val minLevel: NotifyLevel,
    val dailyLimit: Int,
) {
    companion object {
        val levelNames = NotifyLevel.entries.map { it.wireName }
    }
}

/**
 * The mail channel: each event mailed over SMTP with the settings in [prefs]; every attempt is recorded, and the records
 * are kept within [maxRecords] rows and [retentionDays] days.
 */
class ForwardConfig(
    val prefs: SharedPreferences,
    private val records: MailSendRecordDao,
    val maxRecords: (() -> Int)? = null,
    val retentionDays: (() -> Int)? = null,
) : NotifyChannel {
    override val id = "mail"
    override val respectsMasterGate = true
    override val recordsHistory = true
    override val hasDeliveryConfirmation = true
    override val rules = StoredChannelRules(prefs, id, { settings().minLevel }, { settings().dailyLimit })

    fun settings() = SmsForwardConfig(
        prefs.getBoolean("enabled", false), prefs.getString("smtp_host", "").orEmpty(), prefs.getInt("smtp_port", 465),
        prefs.getString("smtp_user", "").orEmpty(), prefs.getString("smtp_pass", "").orEmpty(), prefs.getString("smtp_from", "").orEmpty(),
        prefs.getString("smtp_to", "").orEmpty(), prefs.getBoolean("forward_dev_info", false), prefs.getStringSet("scenes", null) ?: setOf("sms"),
        NotifyLevel.fromWire(prefs.getString("min_level", "info").orEmpty()), prefs.getInt("daily_limit", 0),
    )

    override fun isConfigured() = settings().let { it.enabled && it.smtpHost.isNotBlank() && it.smtpTo.isNotBlank() }

    override fun accepts(scene: String) = scene in settings().scenes

    private fun subject(event: NotifyEvent) = "[${event.level.label}] ${event.title}"

    override suspend fun deliver(event: NotifyEvent): DeliveryOutcome = withContext(Dispatchers.IO) {
        val cfg = settings()
        val props = Properties().apply {
            put("mail.smtp.host", cfg.smtpHost)
            put("mail.smtp.port", cfg.smtpPort.toString())
            put("mail.smtp.auth", cfg.smtpUser.isNotEmpty().toString())
            put("mail.smtp.ssl.enable", (cfg.smtpPort == 465).toString())
            put("mail.smtp.starttls.enable", (cfg.smtpPort == 587).toString())
            put("mail.smtp.connectiontimeout", "15000")
            put("mail.smtp.timeout", "15000")
        }
        val message = MimeMessage(Session.getInstance(props)).apply {
            setFrom(InternetAddress(cfg.smtpFrom.ifBlank { cfg.smtpUser }))
            setRecipients(Message.RecipientType.TO, InternetAddress.parse(cfg.smtpTo))
            setSubject(subject(event), "UTF-8")
            setText(buildString {
                append(event.body)
                for ((k, v) in event.meta) append("\n").append(k).append(": ").append(v)
            }, "UTF-8")
        }
        try {
            if (cfg.smtpUser.isEmpty()) Transport.send(message) else Transport.send(message, cfg.smtpUser, cfg.smtpPass)
            rules.countSent()
            DeliveryOutcome.Sent
        } catch (e: MessagingException) {
            DeliveryOutcome.Failed(e.message ?: e.toString(), true)
        }
    }

    suspend fun records(beforeTs: Long?, beforeId: Long?, outcome: String?, limit: Int): List<MailSendRecord> =
        records.getPaged(beforeTs, beforeId ?: Long.MAX_VALUE, outcome, id, limit)

    override suspend fun recordHistory(event: NotifyEvent, outcome: DeliveryOutcome, attempts: Int) {
        val (name, error) = when (outcome) {
            is DeliveryOutcome.Sent -> MailSendRecord.OUTCOME_SENT to ""
            is DeliveryOutcome.Skipped -> MailSendRecord.OUTCOME_SKIPPED to outcome.reason.label
            is DeliveryOutcome.Failed -> MailSendRecord.OUTCOME_FAILED to outcome.error
        }
        SmsForwardRecordSaver(records, event.scene, settings().smtpTo, subject(event), id, name, error, this).save()
    }
}

/**
 * The SMS forwarding of the data scheduler: each message received since the last pass is mailed through the
 * dispatcher's mail channel (scene "sms"), unless a blocking rule matches its sender or text; such a message is
 * logged as blocked and not forwarded. The first pass starts after the messages the modem already holds.
 */
class SmsForwarder(
    private val reader: SmsService,
    private val rules: SmsRuleEngine,
    private val prefs: SharedPreferences,
    private val dispatcher: NotificationDispatcher,
) {
    suspend fun forwardNew() {
        val received = reader.fetchSms(20).filter { it.direction == "received" }.sortedBy { it.id }
        val mark = prefs.getLong(MARK, -1L)
        if (mark < 0) return prefs.edit().putLong(MARK, received.lastOrNull()?.id ?: 0L).apply()
        for (m in received.filter { it.id > mark }) {
            val matched = rules.match(m.number, m.content)
            if (matched != null) {
                rules.handleMatch(m.id, m.number, m.content, matched, "mail")
                AppLog.info(TAG, "SMS ${m.id} from ${m.number} blocked by rule ${matched.rule.id}, not forwarded")
            } else {
                dispatcher.emit(NotifyEvent("sms", level = NotifyLevel.INFO, title = "新短信 ${m.number}", body = m.content,
                    meta = listOf("发件人" to m.number, "时间" to java.util.Date(m.date).toString()), timestamp = m.date, channels = setOf("mail")))
            }
            prefs.edit().putLong(MARK, m.id).apply()
        }
    }

    companion object {
        private const val TAG = "SmsForwardController"
        private const val MARK = "forward_high_water_mark"
    }
}

/** The service behind the /api/sms-forward routes. */
class SmsForwardService(val service: ForwardConfig)
