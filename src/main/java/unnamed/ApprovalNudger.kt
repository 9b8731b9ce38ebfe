/*
 * Sends approval nudge frames for one sid on a fixed schedule. Each frame is sent only while the
 * request is still pending and a client is ready. The caller supplies three callbacks: one sends a
 * frame, one reports whether the sid is still pending, and one reports whether a client is ready.
 * The loop stops early when the nudger's own scope is no longer active. It logs how many frames
 * were actually sent.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 审批等待期间按固定节奏（[delays]）经 [transport] 发送 approval nudge。
 */
class ApprovalNudger(
    /** 发送一帧 nudge。 */
    private val transport: suspend () -> Unit,
    /** 按 sid 判断请求是否仍在 pending。 */
    private val isInFlight: (String) -> Boolean,
    /** 当前是否有 WS 客户端可接收。 */
    private val isClientReady: () -> Boolean,
) {
    /**
     * Each value is an offset from the start of the nudge, not a gap between frames.
     */
    private val delays: List<Long> = retryDelays
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val pending = ConcurrentHashMap<String, Job>()
    private val sent = ArrayList<Job>()

    private companion object {
        val retryDelays = listOf(0L, 400L, 1200L, 2500L)
    }

    /** 依次等到每个延迟点后发一帧，请求不再 pending 或 scope 已取消时提前结束。 */
    suspend fun runApprovalNudge(sid: String) {
        var sentCount = 0
        var lastDelay = 0L
        for (d in delays.withIndex()) {
            val (idx, delayMs) = d
            // Turns offsets into gaps. For example, 0, 400, 1200 and 2500 give waits of 0, 400,
            // 800 and 1300 ms, so the first frame goes out immediately.
            val wait = delayMs - lastDelay
            if (wait > 0) delay(wait)
            // This checks the nudger's own scope, not the caller's coroutine. Cancelling that
            // scope stops later frames even though the loop runs in the caller.
            if (!scope.isActive) return
            if (!isInFlight(sid)) {
                AppLog.info(
                    "Pairing",
                    "approval nudge 结束：请求已不在 pending（sid=${sid.take(8)}，发出 $sentCount 帧）"
                )
                return
            }
            if (isClientReady()) {
                // 发送失败只记录，不重试；只统计成功的帧。
                val result = runCatching { transport() }
                result.exceptionOrNull()?.let { e ->
                    AppLog.warn(
                        "Pairing",
                        "approval nudge 第 ${idx + 1} 帧发送失败: ${e.message}"
                    )
                }
                if (result.isSuccess) sentCount++
            } else AppLog.debug(
                "Pairing",
                "approval nudge 跳过第 ${idx + 1} 帧：当前无 WS 客户端"
            )
            // This advances even when a frame was skipped or failed, so later frames keep their
            // original timing.
            lastDelay = delayMs
        }
        AppLog.info(
            "Pairing",
            "approval nudge 完成：sid=${sid.take(8)}，发出 $sentCount/${delays.size} 帧"
        )
    }
}
