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
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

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

    val store = Store(prefs)

    fun load(): WebhookConfig = store.load()

    /** The webhook settings (pref webhook_config), and each preset's own URL (pref webhook_config_<preset>) to return to. */
    class Store(private val prefs: SharedPreferences) {
        private fun read(key: String) = prefs.getString(key, null)
            ?.let { runCatching { NotificationService.handler.decodeFromString(WebhookConfig.serializer(), it) }.getOrNull() }

        fun load(): WebhookConfig = read("webhook_config") ?: WebhookConfig()

        /** The settings as they would be on [preset]: its own stored URL over the shared fields. */
        fun load(preset: String): WebhookConfig = load().copy(preset = preset, url = read("webhook_config_$preset")?.url.orEmpty())

        /** Saves the settings, and the URL as the preset's own. */
        fun save(cfg: WebhookConfig) {
            saveShared(cfg)
            prefs.edit().putString("webhook_config_${cfg.preset}", NotificationService.handler.encodeToString(WebhookConfig.serializer(), cfg)).apply()
        }

        fun saveShared(cfg: WebhookConfig) {
            prefs.edit().putString("webhook_config", NotificationService.handler.encodeToString(WebhookConfig.serializer(), cfg)).commit()
        }
    }

    /** [old] with the fields that [obj] gives; a field of the wrong type throws. */
    fun buildConfig(old: WebhookConfig, obj: JsonObject): WebhookConfig {
        val json = NotificationService.handler
        return json.decodeFromJsonElement(WebhookConfig.serializer(), JsonObject(json.encodeToJsonElement(WebhookConfig.serializer(), old).jsonObject + obj))
    }

    fun toMap(cfg: WebhookConfig): JsonObject = NotificationService.handler.encodeToJsonElement(WebhookConfig.serializer(), cfg).jsonObject

    companion object {
        /** The keys that make a save the preset's own (its address). */
        val requiredKeys = listOf("url")

        fun presetOf(obj: JsonObject): String? = (obj["preset"] as? JsonPrimitive)?.contentOrNull
    }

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

/** POST /api/notify/webhook/test: sends a test event to the configured webhook and answers with the outcome. */
class WebhookTestHandler(private val owner: WebhookNotifier) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val event = NotifyEvent("test", level = NotifyLevel.INFO, title = "测试通知", body = "这是一条 Webhook 测试消息", manual = true)
        val outcome = if (!owner.isConfigured()) DeliveryOutcome.Skipped(com.garmevel.notify.SkipReason.NOT_CONFIGURED)
            else runCatching { owner.deliver(event) }.getOrElse { DeliveryOutcome.Failed(it.message ?: it.toString(), false) }
        ctx.context.respond(ResponseFactory.toJsonElement(mapOf("success" to (outcome is DeliveryOutcome.Sent), "outcome" to outcome.toString())))
    }
}
