package unnamed

import com.garmevel.core.database.AppDatabase
import com.garmevel.core.database.SmsReadState
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.regex.Pattern

/** One SMS as the modem holds it: [date] in epoch ms, [direction] "received" or "sent", [unread] the modem's own flag. */
data class ListingRecord(val id: Long, val number: String, val content: String, val date: Long, val direction: String, val unread: Boolean)

class SmsSendResult(val success: Boolean, val message: String)

/**
 * The service behind the /api/sms routes: the SMS that the modem holds, read and changed over its goform API
 * (sms_data_total, SEND_SMS, DELETE_SMS, SET_MSG_READ), with the app's own read states in the database.
 */
class SmsService(private val modem: ModemDefaults, val db: AppDatabase) {

    /** The modem's messages, newest first, at most [limit]. */
    suspend fun fetchSms(limit: Int): List<ListingRecord> {
        val rows = modem.client.queryRaw(listOf("sms_data_total"))?.get("messages") as? JsonArray ?: return emptyList()
        return rows.mapNotNull { (it as? JsonObject)?.let(::parse) }.sortedByDescending { it.id }.take(limit)
    }

    /** The messages of [phone] (all when null), newest first, each with its read flag: the app's stored state, else the modem's. */
    suspend fun list(phone: String?, limit: Int): List<Map<String, Any?>> {
        val messages = fetchSms(Int.MAX_VALUE).filter { phone == null || it.number == phone }.take(limit)
        val states = if (messages.isEmpty()) emptyMap() else db.smsReadStateDao().getReadStates(messages.map { it.id }).associate { it.msg_id to it.read }
        return messages.map {
            mapOf("id" to it.id, "number" to it.number, "content" to it.content, "date" to it.date,
                "direction" to it.direction, "read" to (states[it.id] ?: !it.unread))
        }
    }

    suspend fun sendSms(phone: String, message: String): SmsSendResult {
        val params = mapOf(
            "goformId" to "SEND_SMS", "notCallback" to "true", "Number" to phone,
            "sms_time" to LocalDateTime.now().format(SMS_TIME) + ";+8", "MessageBody" to ucs2Hex(message),
            "ID" to "-1", "encode_type" to "UNICODE",
        )
        return when (val r = modem.client.postForm(params, true)) {
            is GoformSuccess -> SmsSendResult(true, "已发送")
            is GoformFailure -> SmsSendResult(false, "设备拒绝发送: ${r.body}")
            is GoformError -> SmsSendResult(false, "发送失败: ${r.reason}")
            else -> SmsSendResult(false, "发送失败")
        }
    }

    /** Marks the message read on the modem and in the app's read states; false when the modem refuses. */
    suspend fun markRead(id: Long): Boolean {
        val ok = modem.client.postForm(mapOf("goformId" to "SET_MSG_READ", "msg_id" to "$id;", "tag" to "0"), true) is GoformSuccess
        if (ok) db.smsReadStateDao().insert(SmsReadState(id, true))
        return ok
    }

    /** The modem keeps no unread flag once read, so unread lives in the app's read states only. */
    suspend fun markUnread(id: Long): Boolean {
        db.smsReadStateDao().insert(SmsReadState(id, false))
        return true
    }

    /** Deletes every message of [phone]; the count deleted, or -1 when the modem refuses. */
    suspend fun deleteByPhone(phone: String): Int {
        val ids = fetchSms(Int.MAX_VALUE).filter { it.number == phone }.map { it.id }
        if (ids.isEmpty()) return 0
        return if (delete(ids)) ids.size else -1
    }

    /** Deletes the given messages that the modem holds; the count deleted. */
    suspend fun deleteAll(ids: List<Long>): Int {
        val held = fetchSms(Int.MAX_VALUE).map { it.id }.toSet()
        val present = ids.distinct().filter { it in held }
        if (present.isEmpty()) return 0
        return if (delete(present)) present.size else 0
    }

    fun isPhoneValid(phone: String): Boolean = PHONE.matcher(phone.trim()).matches()

    suspend fun countTotal(): Int = fetchSms(Int.MAX_VALUE).size

    suspend fun countUnread(): Int = list(null, Int.MAX_VALUE).count { it["direction"] == "received" && it["read"] == false }

    private suspend fun delete(ids: List<Long>): Boolean =
        modem.client.postForm(mapOf("goformId" to "DELETE_SMS", "msg_id" to ids.joinToString("") { "$it;" }, "notCallback" to "true"), true) is GoformSuccess

    companion object {
        private val PHONE = Pattern.compile("^\\+?[0-9]{3,20}\$")
        private val SMS_TIME = DateTimeFormatter.ofPattern("yy;MM;dd;HH;mm;ss")

        private fun parse(row: JsonObject): ListingRecord? {
            fun field(k: String) = row[k]?.jsonPrimitive?.contentOrNull.orEmpty()
            val id = field("id").toLongOrNull() ?: return null
            // tag: 0 read, 1 unread, 2 sent, 3 to send, 4 draft
            val tag = field("tag")
            return ListingRecord(id, field("number"), fromUcs2Hex(field("content")), parseDate(field("date")),
                if (tag == "0" || tag == "1") "received" else "sent", tag == "1")
        }

        /** The modem's "yy,MM,dd,HH,mm,ss,+zone" (zone in hours) as epoch ms; 0 when it does not parse. */
        fun parseDate(text: String): Long {
            val p = text.split(",", ";").map { it.trim() }
            val n = p.take(6).map { it.toIntOrNull() ?: return 0L }
            if (n.size < 6) return 0L
            val zone = p.getOrNull(6)?.removePrefix("+")?.toIntOrNull()?.coerceIn(-18, 18) ?: 0
            return runCatching {
                LocalDateTime.of(2000 + n[0], n[1], n[2], n[3], n[4], n[5]).toEpochSecond(ZoneOffset.ofHours(zone)) * 1000
            }.getOrDefault(0L)
        }

        fun ucs2Hex(text: String): String = text.toByteArray(Charsets.UTF_16BE).joinToString("") { "%02X".format(it) }

        /** UCS-2 hex as the modem stores text; anything that is not such hex stays as it is. */
        fun fromUcs2Hex(text: String): String {
            if (text.isEmpty() || text.length % 4 != 0 || !text.all { it.isDigit() || it.uppercaseChar() in 'A'..'F' }) return text
            return String(text.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), Charsets.UTF_16BE)
        }
    }
}
