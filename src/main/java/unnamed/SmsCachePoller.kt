package unnamed

import com.garmevel.core.database.SmsReadState
import com.garmevel.core.database.SmsReadStateDao
import com.garmevel.core.database.SmsVerificationCode
import com.garmevel.core.database.SmsVerificationCodeDao
import com.garmevel.notify.NotificationDispatcher
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import java.util.concurrent.CancellationException

/**
 * The SMS poll of the data scheduler: new messages get read states, blocking rules and verification codes,
 * and the newest one a notice; [scheduler] gives the read states of the rows.
 */
class SmsCachePoller(
    private val scheduler: DataScheduler,
    val logger: SmsService?,
    val settings: AgentConfig?,
    val smsCodeDao: SmsVerificationCodeDao?,
    val smsReadStateDao: SmsReadStateDao?,
    val smsRules: SmsRuleEngine?,
    @Volatile var notificationDispatcher: NotificationDispatcher?,
) {
    val logTag = "SmsCachePoller"

    @Volatile
    var connected: Boolean? = null

    @Volatile
    var lastEventTime = 0L

    suspend fun attachReadStates(rows: List<Map<String, Any?>>) = scheduler.attachReadStates(ArrayList(rows))

    /** Stores the code of each received message not stored yet; [entries] gets every code found, by message id. */
    suspend fun processVerificationCodes(reader: SmsService, messages: List<ListingRecord>, entries: HashMap<Long, String>) {
        val dao = smsCodeDao ?: return
        for (m in messages) {
            if (m.direction != "received" || dao.exists(m.id)) continue
            val keyword = CODE_KEYWORDS.firstOrNull { m.content.contains(it, ignoreCase = true) } ?: continue
            val code = CODE.find(m.content)?.groupValues?.get(1) ?: continue
            dao.insert(SmsVerificationCode(m.id, code, m.number, m.content.take(120), m.date, keyword, body = m.content))
            entries[m.id] = code
            AppLog.info(logTag, "VC extracted: from=${m.number}")
        }
    }

    /**
     * Reads up to 5 SMS, marks new ones in the read-state store, sends at most one push for the
     * newest unmatched received message, then builds a per-number summary. Any error other than
     * cancellation is logged and swallowed, so one bad pass never stops the caller.
     */
    suspend fun collectSmsCache() {
        val logger = logger ?: return
        try {
            val messages = logger.fetchSms(5)
            if (messages.isEmpty()) return

            val verificationEntries = HashMap<Long, String>()
            val codeEnabled = settings?.prefs?.getBoolean("sms_code_enabled", false) == true
            // Stays true when the history sweep is skipped, so connected is still updated on those
            // passes.
            var verificationPushed = true
            if (codeEnabled && smsCodeDao != null) {
                // The history sweep runs until it reports success. A failed sweep leaves connected
                // unchanged, so the next pass sweeps again.
                if (connected != true) {
                    verificationPushed = scheduler.rescanHistorySmsCodes(logger, verificationEntries)
                }
                processVerificationCodes(logger, messages, verificationEntries)
            }

            if (verificationPushed) {
                // Disabling codes sets this to false, so turning them back on triggers a fresh
                // sweep.
                connected = codeEnabled
            }

            val latestMessages = messages
            // This is the largest message id, and it is compared against lastEventTime and the
            // stored mark as an id.
            val maxReceivedMs = latestMessages.maxOf { it.id }

            // Nothing newer than the last fully recorded pass, so there is nothing to mark or
            // notify.
            if (maxReceivedMs <= lastEventTime) return

            // lastEventTime only advances once every read state has been written
            var readStatesWritten = true
            try {
                val hwm = settings?.prefs?.getLong("sms_high_water_mark", 0L) ?: 0L
                // Stored mark is ahead of the newest message: pull it back
                if (maxReceivedMs < hwm) {
                    settings?.prefs?.edit()?.putLong("sms_high_water_mark", maxReceivedMs)?.apply()
                }

                for (message in latestMessages) {
                    val currentHwm = settings?.prefs?.getLong("sms_high_water_mark", 0L) ?: 0L
                    if (message.id > currentHwm) {
                        val blocked = smsRules?.isBlocked(message.number, message.content) == true
                        // Without a read-state store nothing is written, but the pass still counts
                        // as recorded.
                        val stateDao = smsReadStateDao ?: continue
                        val readState = SmsReadState(
                            message.id,
                            message.direction == "sent" || blocked,
                            phone = message.number
                        )
                        stateDao.insert(readState)
                    }
                }
            } catch (e: CancellationException) {
                // Coroutine cancellation must propagate, not be treated as a write failure.
                throw e
            } catch (e: Exception) {
                AppLog.warn(
                    logTag,
                    "SMS \u672a\u8bfb\u6807\u8bb0\u5199\u5165\u5931\u8d25\uff0c\u4e0b\u4e00\u8f6e\u91cd\u8bd5\uff08\u6c34\u4f4d\u6682\u4e0d\u63a8\u8fdb\uff09: " + e.message
                )
                readStatesWritten = false
            }
            if (readStatesWritten) {
                lastEventTime = maxReceivedMs
            }

            val hwm = settings?.prefs?.getLong("sms_high_water_mark", 0L) ?: 0L
            // This must use the mark from before the advance below. Advancing first would leave
            // nothing unread.
            val unreadMessages = latestMessages.filter { it.direction == "received" && it.id > hwm }
            val currentHwm = settings?.prefs?.getLong("sms_high_water_mark", 0L) ?: 0L
            // The mark only moves forward here.
            if (maxReceivedMs > currentHwm) {
                settings?.prefs?.edit()?.putLong("sms_high_water_mark", maxReceivedMs)?.apply()
            }

            val unmatched = ArrayList<ListingRecord>(unreadMessages.size)
            val rules = smsRules
            for (message in unreadMessages) {
                val result = rules?.match(message.number, message.content)
                // Messages a rule matched are handled by the rule and never get the generic
                // notification.
                if (rules != null && result is SmsRuleMatched) {
                    rules.handleMatch(message.id, message.number, message.content, result, "push")
                } else {
                    unmatched.add(message)
                }
            }

            // Only the newest unmatched message is pushed. Older ones in the same pass get no
            // notification.
            val latest = unmatched.maxByOrNull { it.id }
            val notifier = notificationDispatcher
            if (latest != null && notifier != null) {
                // Codes are keyed by message id and come from the sweep and
                // processVerificationCodes above.
                val code = verificationEntries[latest.id]
                val isCode = code != null
                val eventType = if (isCode) "verification" else "sms"
                val level = NotifyLevel.INFO
                val title = if (isCode) "\u9a8c\u8bc1\u7801" else "\u65b0\u77ed\u4fe1"
                val body = if (isCode) {
                    latest.number + "\uff1a" + code
                } else {
                    latest.number + "\uff1a" + latest.content.take(60)
                }
                val extras = buildMap {
                    put("id", latest.id.toString())
                    put("sender", latest.number)
                    put("snippet", latest.content.take(120))
                    if (code != null) {
                        put("code", code)
                    }
                }
                val event = NotifyEvent(
                    eventType,
                    level = level,
                    title = title,
                    body = body,
                    extra = extras,
                    timestamp = latest.date,
                    channels = setOf("push")
                )
                notifier.invoke(event)
                AppLog.info(
                    logTag,
                    "SMS \u901a\u77e5\u5df2\u63a8\u9001\uff1aid=" + latest.id + " type=" + (if (isCode) "verification" else "sms")
                )
            }

            // Blocked messages are left out of the cache, though they still got read-state rows.
            val remaining = latestMessages.filterNot { rules != null && rules.isBlocked(it.number, it.content) }
            val rows = remaining.map { message ->
                mapOf(
                    "id" to message.id,
                    "number" to message.number,
                    "content" to message.content,
                    "date" to message.date,
                    "read" to true,
                    "direction" to message.direction
                )
            }
            val cached = attachReadStates(rows)
            if (cached.isEmpty()) return

            // A message without a number is grouped under an empty key.
            val contacts = cached
                .groupBy { it["number"] as? String ?: "" }
                .mapValues { (_, group) ->
                    val newest = group.maxByOrNull { it["date"] as? Long ?: 0L }
                    mapOf(
                        "phoneNumber" to (newest?.get("number") ?: "unknown"),
                        "total" to group.size,
                        "unread" to group.count {
                            (it["read"] as? Boolean) != true && (it["direction"] as? String) == "received"
                        },
                        "latestMsg" to (newest?.get("content") as? String ?: ""),
                        "latestTimestamp" to (newest?.get("date") as? Long ?: 0L),
                        "latestDirection" to (newest?.get("direction") as? String ?: "received")
                    )
                }
                .values
                .sortedWith(compareByDescending { it["latestTimestamp"] as? Long ?: 0L })
            contacts.take(50)

            AppLog.debug(logTag, "SMS cache: " + contacts.size + " contacts, " + cached.size + " messages")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to collect SMS cache", e)
        }
    }

    companion object {
        private val CODE_KEYWORDS = listOf("验证码", "校验码", "动态码", "verification code", "code")
        private val CODE = Regex("(?<![0-9A-Za-z])([0-9]{4,8})(?![0-9A-Za-z])")
    }
}
