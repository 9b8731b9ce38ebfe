package unnamed

import android.content.SharedPreferences
import com.garmevel.core.database.MailSendRecord
import com.garmevel.core.database.MailSendRecordDao
import com.garmevel.notify.DeliveryOutcome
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

/** The mail channel: each event mailed over SMTP with the settings in [prefs]; every attempt is recorded. */
class SmsForwardController(val prefs: SharedPreferences, private val records: MailSendRecordDao) : NotifyChannel {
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
        records.insert(MailSendRecord(channel = id, scene = event.scene, subject = subject(event).take(120), recipient = settings().smtpTo,
            outcome = name, success = outcome is DeliveryOutcome.Sent, error = error))
        records.trimTo(500)
    }
}

/** The service behind the /api/sms-forward routes. */
class SmsForwardService(val service: SmsForwardController)
