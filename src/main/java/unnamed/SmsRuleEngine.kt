package unnamed

import com.garmevel.core.database.SmsBlockedLog
import com.garmevel.core.database.SmsBlockedLogDao
import com.garmevel.core.database.SmsRule
import com.garmevel.core.database.SmsRuleDao
import io.ktor.server.application.ApplicationCall
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The values a rule's scope and match_type may take. */
object SmsRuleOptions {
    @JvmField val SCOPES: Set<String> = linkedSetOf("body", "sender", "any")
    @JvmField val MATCH_TYPES: Set<String> = linkedSetOf("contains", "exact", "prefix", "regex")
}

/** A rule that matched a message, and which part of it ([path]: "sender" or "body") matched. */
class SmsRuleMatched(val rule: Rule, val path: String)

/** The SMS blocking rules in the database: their store for the rule routes, and the matching of incoming messages. */
class SmsRuleEngine(private val dao: SmsRuleDao, private val blockedLog: SmsBlockedLogDao) {

    /** The new rule's id; null when the store fails. */
    suspend fun insert(rule: SmsRule): Long? = runCatching { dao.insert(rule) }.getOrNull()

    suspend fun findById(id: Long): SmsRule? = dao.getAll().firstOrNull { it.id == id }

    suspend fun update(rule: SmsRule) = dao.update(rule)

    suspend fun delete(id: Long): Boolean = dao.deleteById(id) > 0

    /** The first enabled rule that matches the sender or the text, as its scope says. */
    suspend fun match(number: String, content: String): SmsRuleMatched? {
        for (r in dao.getEnabled().map { Rule(it.id, it.enabled, it.scope, it.match_type, it.pattern) }) {
            if (r.scope != "body" && matches(r, number)) return SmsRuleMatched(r, "sender")
            if (r.scope != "sender" && matches(r, content)) return SmsRuleMatched(r, "body")
        }
        return null
    }

    suspend fun isBlocked(number: String, content: String): Boolean = match(number, content) != null

    /** Counts the rule's hit and logs the blocked message, both once per message id (the SMS poll and the forwarder both see it), with [path] the way it came in. */
    suspend fun handleMatch(msgId: Long, number: String, content: String, matched: SmsRuleMatched, path: String) {
        if (msgId > 0 && blockedLog.findByMsgId(msgId) != null) return
        dao.bumpHit(matched.rule.id, 1, System.currentTimeMillis())
        blockedLog.insert(SmsBlockedLog(msg_id = msgId, sender = number, snippet = content.take(60), body = content,
            rule_id = matched.rule.id, rule_pattern = matched.rule.pattern, rule_scope = matched.rule.scope,
            rule_match = matched.rule.matchType, blocked_path = path))
        blockedLog.trimTo(500)
    }

    private fun matches(rule: Rule, text: String): Boolean {
        val lower = text.lowercase()
        return when (rule.matchType) {
            "exact" -> lower == rule.lowerPattern
            "prefix" -> lower.startsWith(rule.lowerPattern)
            "regex" -> runCatching { Regex(rule.pattern, RegexOption.IGNORE_CASE).containsMatchIn(text) }.getOrDefault(false)
            else -> lower.contains(rule.lowerPattern)
        }
    }
}

suspend fun SmsRuleValidator.respondUnavailable(call: ApplicationCall) {
    suspendCoroutineUninterceptedOrReturn<Any?> { SmsRuleValidator.respondUnavailable(this, call, it) }
}

fun SmsRuleValidator.validate(pattern: String, scope: String, matchType: String): String? =
    SmsRuleValidator.validateRule(this, pattern, scope, matchType)
