package unnamed

import kotlinx.coroutines.withContext

/**
 * 功能：把键值对（Map<*, *>）转发给上游的 `sendMapJson` 或 `sendMap`，并返回其结果。
 *
 * 核心职责：
 * - 从注入的上下文中取出真实的 `upstream` 引用。
 * - 根据适配器 `mode` 决定在 [IoDispatchers.IO] 上调用 `sendMapJson`，还是直接调用 `sendMap`。
 *
 * 边界：
 * - 不做参数合法性校验；仅负责把数据向上游透传。
 * - 异常由调用栈向上传播，不在此处吞掉。
 */
class MapPayloadHandler(
    private val mode: Int,
    private val upstream: ConfigWriter
) {
    suspend operator fun invoke(payload: Map<*, *>): Any? {
        val remote = upstream.settings
        // Mode 0 calls sendMapJson on IoDispatchers.IO. Every other mode calls sendMap on the
        // caller's dispatcher.
        return when (mode) {
            0 -> {
                withContext(IoDispatchers.IO) {
                    remote.sendMapJson(payload, true, true)
                }
            }

            else -> remote.sendMap(payload)
        }
    }
}
