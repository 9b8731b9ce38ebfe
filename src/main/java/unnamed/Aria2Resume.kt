package unnamed

internal suspend fun resumePaused(manager: Aria2Manager, activeBefore: List<String>) {
    // 有上限地等待 aria2 RPC 就绪；仍未就绪就不去恢复任务。
    val resumeDeadline = 15_000L
    var resumeWaited = 0L
    // Polls every 500ms, at most 30 times (15s).
    while (!manager.client.isReady() && resumeWaited < resumeDeadline) {
        kotlinx.coroutines.delay(500)
        resumeWaited += 500
    }
    if (!manager.client.isReady()) {
        AppLog.warn(
            "DownloadManager",
            "resume: aria2 not ready after ${resumeWaited}ms, ${activeBefore.size} task(s) stay paused",
            null,
        )
    } else {
        // Ids missing from tasks are skipped, but the log still counts all of activeBefore.
        activeBefore.mapNotNull { manager.tasks[it] }.forEach {
            // gid and error are cleared before restoreTask, so the task isn't tied to its
            // previous run.
            it.gid = null
            it.error = null
            manager.restoreTask(it.id)
        }
        // State is saved once, after every task is restored.
        manager.saveState()
        AppLog.info("DownloadManager", "download background resumed (${activeBefore.size} task(s) restored)")
    }
}
