/*
 * Waits through each listed interval in turn, then forces a store refresh, and stops for good once
 * the store's generation no longer matches the captured one.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class MediaIndexRefreshLoop2(
    private val intervals: List<Long>,
    private val store: MediaIndexStore,
    private val generation: Long,
) {
    suspend fun run(scope: CoroutineScope) {
        for (delayMs in intervals) {
            delay(delayMs)
            // 计数已变化时不再继续追赶刷新
            if (store.generation.get() != generation) return
            // A failed refresh is only logged, and the loop goes on to the next interval.
            try { store.refresh(force = true) } catch (e: Throwable) { AppLog.warn("MediaIndexStore", "扫描追赶刷新失败: " + e.message) }
        }
    }
}
