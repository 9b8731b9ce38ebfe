/*
 * Updates the notification configuration over HTTP by merging the JSON request body into the
 * current config and range-checking the result. Only a config that passes both steps is saved to
 * shared preferences, copied into the owner's settings and returned; any failure ends with a 400
 * before anything is stored.
 */
package unnamed

import androidx.core.content.edit
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

internal class NotificationConfigRoute(
    private val owner: NotificationService,
) {
    suspend operator fun PipelineContext<Unit, ApplicationCall>.invoke(unit: Unit) {
        // Empty details map passed with every error response from this handler.
        val errorCode = emptyMap<String, Any?>()
        val config = owner.config

        val body = call.receiveJsonObject()

        // 取当前生效配置，并把请求体中的字段合并进去
        val sanitized: NotificationConfig = try {
            val current = config.notificationConfig()
            applyNotificationConfigPatch(current, body)
        } catch (ex: Exception) {
            call.respondWithError(
                HttpStatusCode.BadRequest, "BAD_REQUEST",
                "通知配置字段类型不合法：${ex.message}", errorCode,
            )
            return
        }

        // 字段范围校验
        val nextValidation = when {
            // Checks run in order and only the first failing field is reported. For example, an
            // interval of 10 together with a start hour of 25 returns only the interval message.
            sanitized.guardIntervalMinutes !in 15..60 ->
                "后台看护间隔（guard_interval_minutes）必须在 15..60 分钟之间，收到 ${sanitized.guardIntervalMinutes}"

            sanitized.dndStartHour !in 0..23 ->
                "免打扰开始小时（dnd_start_hour）必须在 0..23 之间，收到 ${sanitized.dndStartHour}"

            sanitized.dndEndHour !in 0..23 ->
                "免打扰结束小时（dnd_end_hour）必须在 0..23 之间，收到 ${sanitized.dndEndHour}"

            sanitized.historyMaxRows !in 100..5000 -> "通知历史保留条数（history_max_rows）必须在 100..5000 之间，收到 ${sanitized.historyMaxRows}"

            sanitized.historyMaxAgeDays !in 0..365 -> "通知历史保留天数（history_max_age_days）必须在 0..365 之间（0 = 不按时间清理），收到 ${sanitized.historyMaxAgeDays}"
            else -> null
        }
        if (nextValidation != null) {
            call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", nextValidation, errorCode)
            return
        }

        val newJson = NotificationService.handler.encodeToString(NotificationConfig.serializer(), sanitized)
        // Saving to preferences happens before the in-memory settings are updated, so the two
        // match once the call returns.
        config.prefs.edit { putString("notification_config", newJson) }
        owner.settings.value = sanitized

        // The response carries the merged config, including any fields the request did not send.
        call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "success" to true,
                    "config" to sanitized,
                )
            )
        )
    }

}
