package unnamed

import com.garmevel.controller.system.`DownloadManager$DownloadConfig$$serializer`
import kotlinx.serialization.Serializable

/**
 * Download manager settings (aria2 limits, BitTorrent, tracker list and throttling).
 */
@Serializable(with = `DownloadManager$DownloadConfig$$serializer`::class)
data class DownloadConfig(
    @JvmField var maxConcurrent: Int = 3,
    @JvmField var maxConnectionsPerServer: Int = 4,
    @JvmField var globalSpeedLimit: Long = 0L,
    @JvmField var perTaskSpeedLimit: Long = 0L,
    @JvmField var saveDir: String = "/storage/emulated/0/Download/UFI-AXIS/Download",
    @JvmField var splitCount: Int = 4,
    @JvmField var maxOverallUploadLimit: Long = 0L,
    @JvmField var btSeedRatio: Float = 1.0f,
    @JvmField var btMaxPeers: Int = 50,
    @JvmField var btEnableDht: Boolean = true,
    @JvmField var btEnableLpd: Boolean = true,
    @JvmField var disableIpv6: Boolean = true,
    @JvmField var checkCertificate: Boolean = false,
    @JvmField var maxTries: Int = 5,
    @JvmField var retryWait: Int = 3,
    @JvmField var btTrackerAutoUpdate: Boolean = true,
    @JvmField var btTrackerUpdateIntervalHours: Int = 24,
    @JvmField var btTrackerSourceUrl: String = "https://cf.trackerslist.com/best_aria2.txt",
    @JvmField var btTrackerCustomList: String = "",
    @JvmField var smartThrottle: Boolean = true,
    @JvmField var throttleTempWarn: Float = 75.0f,
    @JvmField var throttleTempCritical: Float = 85.0f,
    @JvmField var throttleCpuWarn: Int = 60,
    @JvmField var throttleCpuCritical: Int = 85,
    @JvmField var throttleBatteryWarn: Int = 30,
    @JvmField var throttleBatteryCritical: Int = 15,
    @JvmField var throttleMemoryWarn: Int = 75,
    @JvmField var throttleMemoryCritical: Int = 90,
    @JvmField var onlyDownloadWhenCharging: Boolean = false
)
