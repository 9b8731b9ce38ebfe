package unnamed

import kotlinx.coroutines.delay

/**
 * 等待 aria2 就绪后提交下载任务，并按提交结果更新任务状态
 */
suspend fun startDownload(
    aria2Manager: Aria2Manager,
    task: DownloadTask2,
    connectionsOverride: Int?,
    intervalOverride: Long?
) {
    // 等待 aria2 就绪，最多 12 秒
    var waited = 0
    // Read once before waiting and used only to word the error: null means the version probe
    // failed.
    val version = aria2Manager.client.version
    // Polls every 500 ms, at most 24 times, so the wait is about 12 s at worst.
    while (!aria2Manager.client.isReady() && waited < 12000) {
        delay(500)
        waited += 500
    }
    // Checked again because the loop also ends on timeout.
    if (!aria2Manager.client.isReady()) {
        val reason = buildString {
            append("aria2 引擎未就绪")
            if (version == null) {
                append("（二进制可能不兼容，版本探测失败）")
            } else {
                append("（v").append(version).append(" 启动超时，请检查日志）")
            }
        }
        task.status = "error"
        task.error = reason
        aria2Manager.saveState()
        aria2Manager.notifyStatus(task, "error")
        return
    }

    // 提交下载任务
    when (val resp = aria2Manager.client.addDownload(
        listOf(task.url),
        task.fileName.ifBlank { null },
        connectionsOverride ?: aria2Manager.config.maxConnectionsPerServer,
        intervalOverride ?: if (aria2Manager.config.perTaskSpeedLimit > 0) aria2Manager.config.perTaskSpeedLimit else null
    )) {
        is OkResult -> {
            // Stores the same connection count that was submitted. The interval is not stored,
            // and a default of 0 or less is sent as null.
            task.gid = resp.gid
            task.status = "downloading"
            task.connections = connectionsOverride ?: aria2Manager.config.maxConnectionsPerServer
            aria2Manager.saveState()
        }
        is DownloadResponse.DownloadPendingInfoHash -> {
            // infoHash 已被占用，先清除再重试
            val retryId = aria2Manager.clearAndRetry(
                task,
                RetryCallback(aria2Manager, task, connectionsOverride, intervalOverride)
            )
            // Null means the old infoHash could not be cleared, so the task is failed with
            // that hash.
            if (retryId != null) {
                task.gid = retryId
                task.status = "downloading"
                task.connections = connectionsOverride ?: aria2Manager.config.maxConnectionsPerServer
                aria2Manager.saveState()
            } else {
                task.status = "error"
                val hash = resp.infoHash
                task.error = "aria2 里的 infoHash ${hash ?: "未知"} 无法清除，请重启后端后重试"
                aria2Manager.saveState()
                aria2Manager.notifyStatus(task, "error")
            }
        }
        is DownloadResponse.DownloadFailure -> {
            task.status = "error"
            val detail = resp.message
            task.error = when {
                // HTTPS cases are checked first, so aria2's detail message is never shown for
                // HTTPS tasks.
                task.protocol == "https" && aria2Manager.config.checkCertificate ->
                    "aria2 提交失败（HTTPS证书校验可能不通过，尝试关闭\"校验证书\"）"
                task.protocol == "https" ->
                    "aria2 提交失败（可能是TLS/证书问题，查看aria2日志）"
                detail != null ->
                    "aria2 提交失败：$detail"
                else ->
                    "aria2 提交失败（查看设备日志排查）"
            }
            aria2Manager.saveState()
            aria2Manager.notifyStatus(task, "error")
        }
    }
}
