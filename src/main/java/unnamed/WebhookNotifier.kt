package unnamed

import android.content.SharedPreferences
import com.garmevel.controller.notify.WebhookConfig
import com.garmevel.notify.DeliveryOutcome
import com.garmevel.notify.NotifyChannel
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import com.garmevel.notify.StoredChannelRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/**
 * The service behind the /api/notify/webhook routes, and the webhook channel: each event is POSTed as JSON
 * to the configured URL (pref webhook_config); a 5xx or an unreachable server may be retried, a 4xx not.
 */
class WebhookNotifier(private val prefs: SharedPreferences) : NotifyChannel {
    override val id = "webhook"
    override val respectsMasterGate = true
    override val recordsHistory = false
    override val hasDeliveryConfirmation = true
    override val rules = StoredChannelRules(prefs, id, { NotifyLevel.fromWire(load().minLevel) }, { load().dailyLimit })

    fun load(): WebhookConfig = prefs.getString("webhook_config", null)
        ?.let { runCatching { NotificationService.handler.decodeFromString(WebhookConfig.serializer(), it) }.getOrNull() } ?: WebhookConfig()

    override fun isConfigured() = load().let { it.enabled && it.url.isNotBlank() }

    override fun accepts(scene: String) = load().scenes.let { it.isEmpty() || scene in it }

    override suspend fun deliver(event: NotifyEvent): DeliveryOutcome {
        val payload = ResponseFactory.toJsonElement(mapOf(
            "scene" to event.scene, "type" to event.type, "level" to event.level.wireName, "title" to event.title,
            "body" to event.body, "meta" to event.meta.associate { it.first to it.second }, "extra" to event.extra,
            "timestamp" to event.timestamp,
        )).toString()
        val status = withContext(Dispatchers.IO) {
            val c = URL(load().url).openConnection() as HttpURLConnection
            c.connectTimeout = 10_000
            c.readTimeout = 10_000
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            c.outputStream.use { it.write(payload.toByteArray()) }
            c.responseCode.also { c.disconnect() }
        }
        if (status in 200..299) {
            rules.countSent()
            return DeliveryOutcome.Sent
        }
        return DeliveryOutcome.Failed("HTTP $status", status >= 500)
    }
}
