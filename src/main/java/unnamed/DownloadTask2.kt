package unnamed

import com.garmevel.controller.system.`DownloadManager$DownloadTask$$serializer`
import kotlinx.serialization.Serializable

/**
 * One download task of the download manager; the manager updates its state in place.
 */
@Serializable(with = `DownloadManager$DownloadTask$$serializer`::class)
data class DownloadTask2(
    @JvmField var id: String = "",
    @JvmField var url: String = "",
    @JvmField var fileName: String = "",
    @JvmField var savePath: String = "",
    @JvmField var totalSize: Long = -1L,
    @JvmField var downloadedBytes: Long = 0L,
    @JvmField var progress: Float = 0.0f,
    @JvmField var speed: Long = 0L,
    @JvmField var status: String = "pending",
    @JvmField var error: String? = null,
    @JvmField var createdAt: Long = System.currentTimeMillis(),
    @JvmField var completedAt: Long = 0L,
    @JvmField var engine: String = "aria2",
    @JvmField var protocol: String = "http",
    @JvmField var gid: String? = null,
    @JvmField var connections: Int = 0,
    @JvmField var seeders: Int = 0,
    @JvmField var uploadSpeed: Long = 0L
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
