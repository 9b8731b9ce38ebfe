package unnamed

/** Submits the task again once its infoHash was cleared; the new gid, or null when aria2 refused it again. */
class RetryCallback(
    private val manager: Aria2Manager,
    private val task: DownloadTask2,
    private val connectionsOverride: Int?,
    private val intervalOverride: Long?
) : suspend () -> String? {
    override suspend fun invoke(): String? {
        val resp = manager.client.addDownload(
            listOf(task.url),
            task.fileName.ifBlank { null },
            connectionsOverride ?: manager.config.maxConnectionsPerServer,
            intervalOverride ?: if (manager.config.perTaskSpeedLimit > 0) manager.config.perTaskSpeedLimit else null
        )
        return (resp as? OkResult)?.gid
    }
}
