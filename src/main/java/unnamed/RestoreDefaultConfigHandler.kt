/*
 * Restores operational defaults on request, guarded by the pairing password when one is enabled.
 * It reads an optional password from the JSON body and answers 401 unless
 * config.requirePairingPassword accepts it. Otherwise it calls appConfig.restoreOpsDefaults and
 * replies with a success message that says a restart is needed.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 恢复默认配置 Handler
 *
 * 启用配对密码时需用当前配对密码完成二次确认
 */
class RestoreDefaultConfigHandler(
    private val config: ConfigService,
) {
    suspend fun handle(ctx: PipelineContext<Unit, ApplicationCall>) {
        val call = ctx.call
        // Any exception while reading the body is swallowed and gives null, so the password falls
        // back to an empty string.
        val json = runCatching { call.receiveJsonObject() }.getOrNull()
        val password = json?.get("password")?.jsonPrimitive?.contentOrNull.orEmpty()

        // When the pairing password is disabled, the password is never checked and the restore
        // goes ahead.
        if (config.isPairingPasswordEnabled() && !config.requirePairingPassword(password)) {
            call.respondWithError(
                HttpStatusCode.Unauthorized,
                "INVALID_PASSWORD",
                "配对密码错误，无法恢复默认配置",
            )
            return
        }

        config.appConfig.restoreOpsDefaults()

        call.respond(ResponseFactory.toJsonElement(mapOf(
            "success" to true,
            "message" to "已恢复默认配置（配对信息与配对密码保持不变），需重启服务生效",
        )))
    }
}
