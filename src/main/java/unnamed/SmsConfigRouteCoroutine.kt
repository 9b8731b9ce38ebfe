package unnamed

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import com.garmevel.notify.NotifyLevel
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

// Validates the posted SMS forwarding settings, persists them with a
// synchronous commit and logs the values read back afterwards.
internal suspend fun PipelineContext<Unit, ApplicationCall>.smsConfigRouteCoroutine(owner: SmsForwardService) {
    val service = owner.service
    val body = context.receiveJsonObject()
    var current = service.settings()
    // An absent key keeps the stored scenes. JSON nulls are dropped and duplicates collapse, so an
    // empty array clears every scene.
    val scenes = body["scenes"]?.let { el ->
        val arr = el.jsonArray
        arr.mapNotNull { it.jsonPrimitive.takeUnless { p -> p is JsonNull }?.content }.toSet()
    } ?: current.scenes
    val passIn = body["smtp_pass"]?.let { it.jsonPrimitive }?.takeUnless { it is JsonNull }?.content
    // An absent, null or empty password keeps the stored one, so the form can be resubmitted
    // without it; this route cannot clear it.
    val pass = if (passIn.isNullOrEmpty()) current.smtpPass else passIn
    val newLevel = body["min_level"]?.let { it.jsonPrimitive }?.takeUnless { it is JsonNull }?.content
    val level = if (newLevel != null) {
        // Input is lowercased before matching, so any casing of a wire name is accepted. An
        // unknown name is rejected before anything is saved.
        NotifyLevel.entries.firstOrNull { it.wireName == newLevel.lowercase() }
            ?: return context.respondWithError(
                HttpStatusCode.BadRequest,
                "BAD_REQUEST",
                "min_level 只支持 ${SmsForwardConfig.levelNames.joinToString("/")}，收到 $newLevel",
                emptyMap()
            )
    } else current.minLevel
    // Each field falls back to its stored value when it is absent, null or unparseable.
    current = SmsForwardConfig(
        enabled = body["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull ?: current.enabled,
        smtpHost = body["smtp_host"]?.let { it.jsonPrimitive }?.takeUnless { it is JsonNull }?.content ?: current.smtpHost,
        smtpPort = body["smtp_port"]?.let { it.jsonPrimitive.intOrNull } ?: current.smtpPort,
        smtpUser = body["smtp_user"]?.let { it.jsonPrimitive }?.takeUnless { it is JsonNull }?.content ?: current.smtpUser,
        smtpPass = pass,
        smtpFrom = body["smtp_from"]?.let { it.jsonPrimitive }?.takeUnless { it is JsonNull }?.content ?: current.smtpFrom,
        smtpTo = body["smtp_to"]?.let { it.jsonPrimitive }?.takeUnless { it is JsonNull }?.content ?: current.smtpTo,
        forwardDevInfo = body["forward_dev_info"]?.let { it.jsonPrimitive.booleanOrNull } ?: current.forwardDevInfo,
        scenes = scenes,
        minLevel = level,
        dailyLimit = body["daily_limit"]?.let { it.jsonPrimitive.intOrNull } ?: current.dailyLimit
    )
    // Checked on the merged value, so an out-of-range stored limit also blocks saving. Both bounds
    // are inclusive.
    if (current.dailyLimit !in 0..500) {
        return context.respondWithError(
            HttpStatusCode.BadRequest,
            "BAD_REQUEST",
            "每日上限（daily_limit）需在 0..500 之间（0 = 不限），收到 ${current.dailyLimit}",
            emptyMap()
        )
    }
    service.prefs.edit().apply {
        putBoolean("enabled", current.enabled)
        putString("smtp_host", current.smtpHost)
        putInt("smtp_port", current.smtpPort)
        putString("smtp_user", current.smtpUser)
        putString("smtp_pass", current.smtpPass)
        putString("smtp_from", current.smtpFrom)
        putString("smtp_to", current.smtpTo)
        putBoolean("forward_dev_info", current.forwardDevInfo)
        putStringSet("scenes", current.scenes)
        putString("min_level", current.minLevel.wireName)
        putInt("daily_limit", current.dailyLimit)
        // commit writes synchronously, so the read-back below sees these values.
        commit()
    }
    val verified = service.settings()
    // Only whether a password is set is logged, never its value.
    AppLog.info(
        "SmsForwardRoutes", "Config saved & verified: enabled=${verified.enabled}, " +
            "smtpHost=${verified.smtpHost.ifBlank { null } ?: "(empty)"}, " +
            "smtpPass_set=${verified.smtpPass.isNotEmpty()}, scenes=${verified.scenes}"
    )
    context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
}
