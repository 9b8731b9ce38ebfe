package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.Serializable

/**
 * The service behind the /api/dlna routes: the dlna_enabled setting and the UPnP media server's state.
 * No app file builds the UPnP media server itself (the first commit holds only copies of jupnp's
 * internals), so [active] stays false and no renderer registers in [clients].
 */
class DlnaService(@JvmField val settings: AppConfig) {
    @JvmField val active = AtomicBoolean(false)
    private val renderers = CopyOnWriteArrayList<String>()

    /** The renderers that have found the media server. */
    fun clients(): List<String> = renderers.toList()

    fun status(): DlnaStatus = DlnaStatusTask(this).invoke() as DlnaStatus

    /** Stores the switch; the setting is the string "true" or "false". */
    fun setEnabled(enabled: Boolean): DlnaStatus {
        settings.prefs.edit().putString("dlna_enabled", enabled.toString()).apply()
        AppLog.info("DlnaService", "DLNA ${if (enabled) "开启" else "关闭"}")
        return status()
    }
}

@Serializable
data class DlnaStatus(val enabled: Boolean, val running: Boolean, val hasClients: Boolean, val clients: List<String>)
