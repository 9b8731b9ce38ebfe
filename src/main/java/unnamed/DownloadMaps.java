package unnamed;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import java.util.Map;

/** The response shapes of a download task and of the download settings. */
public final class DownloadMaps {
    public static final Map taskToMap(DownloadTask2 task) {
        Pair[] pairs = new Pair[17];
        pairs[0] = new Pair("id", task.id);
        pairs[1] = new Pair("url", task.url);
        pairs[2] = new Pair("file_name", task.fileName);
        pairs[3] = new Pair("save_path", task.savePath);
        pairs[4] = new Pair("total_size", task.totalSize);
        pairs[5] = new Pair("downloaded_bytes", task.downloadedBytes);
        pairs[6] = new Pair("progress", task.progress);
        pairs[7] = new Pair("speed", task.speed);
        pairs[8] = new Pair("upload_speed", task.uploadSpeed);
        pairs[9] = new Pair("status", task.status);
        pairs[10] = new Pair("error", task.error);
        pairs[11] = new Pair("created_at", task.createdAt);
        pairs[12] = new Pair("completed_at", task.completedAt);
        pairs[13] = new Pair("engine", task.engine);
        pairs[14] = new Pair("protocol", task.protocol);
        pairs[15] = new Pair("connections", task.connections);
        pairs[16] = new Pair("seeders", task.seeders);
        return MapsKt.mapOf(pairs);
    }

    public static final Map configToMap(DownloadConfig config) {
        Pair[] pairs = new Pair[29];
        pairs[0] = new Pair("max_concurrent", config.maxConcurrent);
        pairs[1] = new Pair("max_connections_per_server", config.maxConnectionsPerServer);
        pairs[2] = new Pair("global_speed_limit", config.globalSpeedLimit);
        pairs[3] = new Pair("per_task_speed_limit", config.perTaskSpeedLimit);
        pairs[4] = new Pair("save_dir", config.saveDir);
        pairs[5] = new Pair("split_count", config.splitCount);
        pairs[6] = new Pair("max_overall_upload_limit", config.maxOverallUploadLimit);
        pairs[7] = new Pair("bt_seed_ratio", config.btSeedRatio);
        pairs[8] = new Pair("bt_max_peers", config.btMaxPeers);
        pairs[9] = new Pair("bt_enable_dht", config.btEnableDht);
        pairs[10] = new Pair("bt_enable_lpd", config.btEnableLpd);
        pairs[11] = new Pair("disable_ipv6", config.disableIpv6);
        pairs[12] = new Pair("check_certificate", config.checkCertificate);
        pairs[13] = new Pair("max_tries", config.maxTries);
        pairs[14] = new Pair("retry_wait", config.retryWait);
        pairs[15] = new Pair("bt_tracker_auto_update", config.btTrackerAutoUpdate);
        pairs[16] = new Pair("bt_tracker_update_interval_hours", config.btTrackerUpdateIntervalHours);
        pairs[17] = new Pair("bt_tracker_source_url", config.btTrackerSourceUrl);
        pairs[18] = new Pair("bt_tracker_custom_list", config.btTrackerCustomList);
        pairs[19] = new Pair("smart_throttle", config.smartThrottle);
        pairs[20] = new Pair("throttle_temp_warn", config.throttleTempWarn);
        pairs[21] = new Pair("throttle_temp_critical", config.throttleTempCritical);
        pairs[22] = new Pair("throttle_cpu_warn", config.throttleCpuWarn);
        pairs[23] = new Pair("throttle_cpu_critical", config.throttleCpuCritical);
        pairs[24] = new Pair("throttle_battery_warn", config.throttleBatteryWarn);
        pairs[25] = new Pair("throttle_battery_critical", config.throttleBatteryCritical);
        pairs[26] = new Pair("throttle_memory_warn", config.throttleMemoryWarn);
        pairs[27] = new Pair("throttle_memory_critical", config.throttleMemoryCritical);
        pairs[28] = new Pair("only_download_when_charging", config.onlyDownloadWhenCharging);
        return MapsKt.mapOf(pairs);
    }
}
