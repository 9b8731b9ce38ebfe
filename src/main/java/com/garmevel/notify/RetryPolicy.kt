package com.garmevel.notify

/**
 * 发送重试策略：最多 [maxAttempts] 次（含首次），相邻尝试间按 [backoffMs] 退避。
 * 默认 3 次：失败后退避 2s、6s 再试。
 */
data class RetryPolicy(
    val maxAttempts: Int = DEFAULT_MAX_ATTEMPTS,
    val backoffMs: List<Long> = DEFAULT_BACKOFF_MS,
) {
    /** 全部退避耗时之和。 */
    val totalBackoffMs: Long get() = backoffMs.take(maxAttempts - 1).sum()

    companion object {
        const val DEFAULT_MAX_ATTEMPTS = 3
        // Waits before attempts two and three; by default totalBackoffMs is 8,000 ms.
        val DEFAULT_BACKOFF_MS = listOf(2_000L, 6_000L)
        val DEFAULT = RetryPolicy()
    }
}
