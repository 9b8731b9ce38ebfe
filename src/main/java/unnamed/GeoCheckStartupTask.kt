package unnamed

import com.garmevel.service.BackendService

internal suspend fun checkGeoOnStartup(backendService: BackendService) {
    val tag = backendService.tag
    try {
        val reason = GeoPrefs(AppConfig.getInstance(backendService).prefs)
        // Loaded first so needsRecheck sees the stored result.
        reason.load()
        // Skip the network when the location was measured recently
        if (!GeoCheck.needsRecheck(reason)) {
            AppLog.info(tag, "地理位置无需重测（${reason.lastResultSummary()}，7 天内测过）— 本次启动不出网")
            return
        }
        GeoCheck.detect(reason)
    } catch (e: Exception) {
        AppLog.warn(tag, "启动时地理位置检测失败（非致命，等下次启动再试）: " + e.message)
    }
}
