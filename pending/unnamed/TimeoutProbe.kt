package unnamed

import kotlinx.coroutines.withTimeout

/// 超时探测：5 秒内未完成或出错时返回 null
class TimeoutProbe(
    private val kind: Int,
    private val target: DashboardDataProvider,
) {
    suspend operator fun invoke(): Any? {
        return try {
            withTimeout(5000) {
                // Any kind other than 0, 1 or 2 falls through to probeNetwork with arg 2.
                when (kind) {
                    0 -> probeDevice(target, arg = 1)
                    1 -> probeNetwork(target, arg = 0)
                    2 -> probeNetwork(target, arg = 1)
                    else -> probeNetwork(target, arg = 2)
                }
            }
        } catch (_: Throwable) {
            null
        }
    }
}
