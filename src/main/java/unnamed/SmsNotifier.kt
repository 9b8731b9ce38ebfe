package unnamed

import android.content.SharedPreferences
import com.garmevel.controller.notify.LocalSmsConfig
import com.garmevel.controller.notify.LocalSmsConfigStore
import com.garmevel.notify.DeliveryOutcome
import com.garmevel.notify.NotifyChannel
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import com.garmevel.notify.StoredChannelRules
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** The service behind the /api/notify/sms routes, and the SMS channel: events texted through the modem to the configured number. */
class SmsNotifier(prefs: SharedPreferences, private val sms: SmsService) : NotifyChannel {
    val store = LocalSmsConfigStore(prefs)
    override val id = "sms"
    override val respectsMasterGate = true
    override val recordsHistory = false
    override val hasDeliveryConfirmation = true
    override val rules = StoredChannelRules(prefs, id, { NotifyLevel.fromWire(store.load().minLevel) }, { store.load().dailyLimit })

    override fun isConfigured() = store.load().let { it.enabled && it.phone.isNotBlank() }

    override fun accepts(scene: String) = store.load().scenes.let { it.isEmpty() || scene in it }

    override suspend fun deliver(event: NotifyEvent): DeliveryOutcome {
        val result = sms.sendSms(store.load().phone.trim(), "【${event.title}】${event.body}".take(1000))
        if (!result.success) return DeliveryOutcome.Failed(result.message, true)
        rules.countSent()
        return DeliveryOutcome.Sent
    }

    /** [current] with the fields that [body] gives; a field of the wrong type throws. */
    fun parseConfig(current: LocalSmsConfig, body: JsonObject): LocalSmsConfig {
        val json = LocalSmsConfigStore.json
        return json.decodeFromJsonElement(LocalSmsConfig.serializer(), JsonObject(json.encodeToJsonElement(LocalSmsConfig.serializer(), current).jsonObject + body))
    }

    fun toResponseMap(cfg: LocalSmsConfig): JsonObject = LocalSmsConfigStore.json.encodeToJsonElement(LocalSmsConfig.serializer(), cfg).jsonObject
}
