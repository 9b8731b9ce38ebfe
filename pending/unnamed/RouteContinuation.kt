package unnamed

import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

private suspend fun BatteryMonitor.notifyBattery(title: String, body: String) {
    app.notificationDispatcher.emit(NotifyEvent(
        topic = "battery",
        level = NotifyLevel.WARNING,
        title = title,
        body = body,
        channelMask = setOf("push"),
    ))
}

// Summarizes the sections found in an uploaded backup archive.
private suspend fun BackupConfigOwner.backupSettings(context: PipelineContext<*, *>) {
    val call = context.context as ApplicationCall
    val backup = loadBackup(call) ?: return
    // Unpacking runs on the IO dispatcher so archive reads do not block the request thread. A null
    // from loading or unpacking ends the handler without responding here.
    val entries = withContext(Dispatchers.IO) { unpackBackup(context, backup) } ?: return
    val sections = ArrayList<BackupSection>()

    val settingsBytes = entries["core/settings.json"]
    if (settingsBytes != null) {
        // A section that fails to decode is still listed, with 0 items, instead of failing the
        // whole summary.
        val settings = runCatching { codec.decodeObject(settingsBytes) }.getOrDefault(emptyMap())
        // Only top-level keys that appear in SettingsKeys.SENSITIVE are counted as sensitive.
        val sensitive = settings.keys.count { it in SettingsKeys.SENSITIVE }
        sections.add(BackupSection("core/settings.json", settings.size, sensitive, "服务与设备配置"))
    }
    for (pref in BackupCodec.PREF_FILES) {
        val bytes = entries["core/prefs/${pref.name}.json"] ?: continue
        val prefs = runCatching { codec.decodeObject(bytes) }.getOrDefault(emptyMap())
        sections.add(BackupSection("core/prefs/${pref.name}.json", prefs.size, 0, pref.label))
    }
    val rulesBytes = entries["core/sms_rules.json"]
    if (rulesBytes != null) {
        val rules = runCatching { codec.decodeList(rulesBytes) }.getOrDefault(emptyList())
        sections.add(BackupSection("core/sms_rules.json", rules.size, 0, "短信拦截规则"))
    }
    // Each file under core/tunnel/ counts as one item, and every one is reported as sensitive. The
    // section appears only when at least one exists.
    val tunnelCount = entries.keys.count { it.startsWith("core/tunnel/") }
    if (tunnelCount > 0) {
        sections.add(BackupSection("core/tunnel/", tunnelCount, tunnelCount, "隧道通道配置"))
    }
    // Client files are not decoded, so each counts as a single item.
    for ((client, label) in listOf("app" to "手机端偏好", "web" to "网页端偏好")) {
        if (entries.containsKey("client/$client.json")) {
            sections.add(BackupSection("client/$client.json", 1, 0, label))
        }
    }

    val manifest = backup.manifest
    respondJson(context.context as ApplicationCall, mapOf(
        "format" to (manifest["format"]?.jsonPrimitive?.intOrNull ?: 0),
        "created_at" to (manifest["created_at"]?.jsonPrimitive?.longOrNull ?: 0L),
        "device_id" to (manifest["device_id"]?.jsonPrimitive?.contentOrNull ?: ""),
        "encrypted" to backup.encrypted,
        "same_device" to (manifest["device_id"]?.jsonPrimitive?.contentOrNull == deviceInfo.deviceId()),
        "sections" to sections.map {
            mapOf(
                "path" to it.path,
                "label" to it.label,
                "items" to it.items,
                "sensitive_items" to it.sensitiveItems,
            )
        },
    ))
}

private suspend fun BatteryReporter.reportBlacklisted(deviceId: String, address: String) {
    // take(8) also accepts ids shorter than 8 characters.
    raiseAlert("被拉黑的设备尝试连接（${deviceId.take(8)}…，来自 $address）", deviceId.take(8))
}

private suspend fun PathRemover.listPlaylists(context: PipelineContext<*, *>) {
    val call = context.context as ApplicationCall
    val items = playlistDao.getAll()
    // Only the first track of each playlist is looked up. Empty playlists contribute no path.
    val paths = items.mapNotNull { it.tracks.firstOrNull()?.path }
    // The index lookup is skipped when there are no paths, and every playlist then gets an empty
    // map.
    val meta = if (paths.isNotEmpty()) mediaIndex.lookup(paths) else null
    val playlists = items.map { playlistToMap(it, meta ?: emptyMap()) }
    respondJson(call, mapOf(
        "playlists" to playlists,
        "count" to items.size,
    ))
}

