package unnamed

import kotlinx.coroutines.sync.withLock
import java.io.File

/**
 * 读取指定 id 的音频封面。
 * 失败标记文件未过期时直接返回 null；读取结果为空时记录失败。
 */
suspend fun MediaAccessService.CoverFailureCheck(id: Long): ContentPayload? {
        // 优先查失败标记文件
        val failMarker = File(coverCacheDir(), "audio_cover_${id}.fail")
        if (failMarker.isFile) {
            // Unreadable or non-numeric content yields 0, which counts as expired, so the marker
            // is deleted and the read is retried.
            val expireAt = runCatching { failMarker.readText().trim().toLongOrNull() ?: 0L }.getOrDefault(0L)
            if (System.currentTimeMillis() < expireAt) return null
            failMarker.delete()
        }
        // 未命中 → 加锁读取封面
        return coverMutex.withLock {
            val payload = readCover(id)
            if (payload == null) {
                makeExceptionExit(id)
            }
            payload
        }
    }
