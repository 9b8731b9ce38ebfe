package unnamed

/**
 * 功能：按 `kind` 把列表或文本交给 [MailSender] 处理，并以 [ResultWrapper] 包装回调，返回处理结果。
 *
 * 核心职责：
 * - `kind = 0`（列表）：调用 `dispatchList(...)` 并传入 ResultWrapper 作为回调。
 * - `kind = 1`（文本）：调用 `dispatchString(...)` 并传入 ResultWrapper 作为回调。
 *
 * 边界：
 * - 本适配器只负责转发，异常不在此处处理。
 */
class SuspendDispatch(
    private val kind: Int,
    private val loader: MailSender,
    private val input: Any,
    private val callback: GoformCredentials,
    private val callbackWrapper: ResultSink2
) {
    suspend operator fun invoke(): Any? {
        // Only kind 0 takes the list branch, and any other value takes the String branch. The
        // input must match the chosen branch, or the cast throws.
        return when (kind) {
            0 -> loader.dispatchList(
                words = input as List<String>,
                request = callback,
                callback = ResultWrapper(callbackWrapper, 0)
            )

            else -> loader.dispatchString(
                content = input as String,
                request = callback,
                result = ResultWrapper(callbackWrapper, 1)
            )
        }
    }
}
