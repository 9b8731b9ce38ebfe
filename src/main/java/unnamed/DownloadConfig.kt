package unnamed

import com.garmevel.controller.system.`DownloadManager$DownloadConfig$$serializer`
import kotlinx.serialization.Serializable

/**
 * Download manager settings (aria2 limits, BitTorrent, tracker list and throttling).
 */
@Serializable(with = `DownloadManager$DownloadConfig$$serializer`::class)
data class DownloadConfig(
    var maxConcurrent: Int = 3,
    var maxConnectionsPerServer: Int = 4,
    var globalSpeedLimit: Long = 0L,
    var perTaskSpeedLimit: Long = 0L,
    var saveDir: String = "/storage/emulated/0/Download/UFI-AXIS/Download",
    var splitCount: Int = 4,
    var maxOverallUploadLimit: Long = 0L,
    var btSeedRatio: Float = 1.0f,
    var btMaxPeers: Int = 50,
    var btEnableDht: Boolean = true,
    var btEnableLpd: Boolean = true,
    var disableIpv6: Boolean = true,
    var checkCertificate: Boolean = false,
    var maxTries: Int = 5,
    var retryWait: Int = 3,
    var btTrackerAutoUpdate: Boolean = true,
    var btTrackerUpdateIntervalHours: Int = 24,
    var btTrackerSourceUrl: String = "https://cf.trackerslist.com/best_aria2.txt",
    var btTrackerCustomList: String = "",
    var smartThrottle: Boolean = true,
    var throttleTempWarn: Float = 75.0f,
    var throttleTempCritical: Float = 85.0f,
    var throttleCpuWarn: Int = 60,
    var throttleCpuCritical: Int = 85,
    var throttleBatteryWarn: Int = 30,
    var throttleBatteryCritical: Int = 15,
    var throttleMemoryWarn: Int = 75,
    var throttleMemoryCritical: Int = 90,
    var onlyDownloadWhenCharging: Boolean = false
)
