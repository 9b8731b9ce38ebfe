package unnamed

import com.garmevel.controller.system.`DownloadManager$DownloadTask$$serializer`
import kotlinx.serialization.Serializable

/**
 * One download task of the download manager; the manager updates its state in place.
 */
@Serializable(with = `DownloadManager$DownloadTask$$serializer`::class)
data class DownloadTask2(
    var id: String = "",
    var url: String = "",
    var fileName: String = "",
    var savePath: String = "",
    var totalSize: Long = -1L,
    var downloadedBytes: Long = 0L,
    var progress: Float = 0.0f,
    var speed: Long = 0L,
    var status: String = "pending",
    var error: String? = null,
    var createdAt: Long = System.currentTimeMillis(),
    var completedAt: Long = 0L,
    var engine: String = "aria2",
    var protocol: String = "http",
    var gid: String? = null,
    var connections: Int = 0,
    var seeders: Int = 0,
    var uploadSpeed: Long = 0L
) {
    /** Decoding constructor: seen has bit n set for each element n read; absent ones take their defaults. */
    constructor(
        seen: Int, id: String?, url: String?, fileName: String?, savePath: String?, totalSize: Long, downloadedBytes: Long,
        progress: Float, speed: Long, status: String?, error: String?, createdAt: Long, completedAt: Long, engine: String?,
        protocol: String?, gid: String?, connections: Int, seeders: Int, uploadSpeed: Long
    ) : this(
        id ?: "", url ?: "", fileName ?: "", savePath ?: "", if (seen and 0x10 != 0) totalSize else -1L, downloadedBytes,
        progress, speed, status ?: "pending", error, if (seen and 0x400 != 0) createdAt else System.currentTimeMillis(), completedAt,
        engine ?: "aria2", protocol ?: "http", gid, connections, seeders, uploadSpeed
    )
}
