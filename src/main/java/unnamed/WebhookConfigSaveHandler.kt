package unnamed

import com.garmevel.controller.notify.WebhookConfig
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull

/// Webhook 配置保存处理器
///
/// 持有 WebhookConfigService 引用，直接访问服务方法。
/// preset 切换时从新 preset 加载基础配置再合并。
class WebhookConfigSaveHandler(
    private val owner: WebhookNotifier,
) {
    suspend operator fun invoke(ctx: PipelineContext<Unit, ApplicationCall>) {
        val st = owner.store
        val call = ctx.context

        // 接收 JSON 对象
        val obj = RequestHelpers.receiveJsonObject(call)

        // 构建配置（字段类型校验错误返回 400）
        val newCfg = try {
            val baseCfg = st.load()
            val preset = WebhookNotifier.presetOf(obj)
            // When the request switches presets, the stored config for the new preset is the base.
            // Fields absent from the request come from that preset, not from the current one.
            val oldCfg = if (preset != null && preset != baseCfg.preset) {
                st.load(preset)
            } else {
                baseCfg
            }
            owner.buildConfig(oldCfg, obj)
        } catch (e: Exception) {
            val msg = "Webhook 配置字段类型不合法：" + e.message
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", msg, emptyMap())
            return
        }

        // Validation runs on the merged config, so a partial request is checked together with the
        // fields it inherits.
        val err = WebhookConfig.validate(newCfg)
        if (err != null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", err, emptyMap())
            return
        }

        // 请求中含有 requiredKeys 里任一非 null 字段时使用 save，否则使用 saveShared
        val isCredential = WebhookNotifier.requiredKeys.any { k ->
            val v = obj[k]
            // A JSON null does not count as supplied.
            v != null && v !is JsonNull
        }
        if (isCredential) {
            st.save(newCfg)
        } else {
            st.saveShared(newCfg)
        }

        // The config is reloaded after saving, so the response shows what load returns rather than
        // newCfg.
        val effective = st.load()
        val configData = owner.toMap(effective)
        val data = mapOf("success" to true, "config" to configData)
        val body = ResponseFactory.toJsonElement(data)
        call.respond(body)
    }
}
