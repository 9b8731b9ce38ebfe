package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The app's settings, kept in its shared preferences. */
class AppConfig(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("garmevel", Context.MODE_PRIVATE)

    /** The port that the HTTP server listens on. */
    var port: Int
        get() = prefs.getInt("port", DEFAULT_PORT)
        set(value) = prefs.edit().putInt("port", value).apply()

    /** The modem's goform HTTP API: its address, port and login password. */
    var ip: String
        get() = prefs.getString("goform_ip", DEFAULT_GOFORM_IP) ?: DEFAULT_GOFORM_IP
        set(value) = prefs.edit().putString("goform_ip", value).apply()

    var goformPort: Int
        get() = prefs.getInt("goform_port", DEFAULT_GOFORM_PORT)
        set(value) = prefs.edit().putInt("goform_port", value).apply()

    var password: String
        get() = prefs.getString("goform_password", "") ?: ""
        set(value) = prefs.edit().putString("goform_password", value).apply()

    /** The pairing settings, with the defaults PairingGuard reads them with. */
    fun isPairingEnabled(): Boolean = prefs.getBoolean("pairing_enabled", true)

    /** 0 means no limit. */
    fun maxDevices(): Int = prefs.getInt("pairing_max_devices", 0)

    fun isApprovalRequired(): Boolean = prefs.getBoolean("pairing_approval_required", false)

    companion object {
        const val DEFAULT_PORT = 8088
        const val DEFAULT_GOFORM_IP = "192.168.0.1"
        const val DEFAULT_GOFORM_PORT = 8080

        @JvmField @Volatile var instance: AppConfig? = null

        /** One shared instance, holding the application context. */
        @JvmStatic fun getInstance(context: Context): AppConfig =
            instance ?: synchronized(this) {
                instance ?: AppConfig(context.applicationContext).also { instance = it }
            }
    }

    /** Whether the service starts at boot; on unless turned off. */
    var autoStart: Boolean
        get() = prefs.getBoolean("auto_start_on_boot", true)
        set(value) = prefs.edit().putBoolean("auto_start_on_boot", value).apply()

    /** Puts the settings that the settings screen edits back to their defaults. */
    fun resetToDefaults() {
        prefs.edit()
            .remove("port").remove("auto_start_on_boot")
            .remove("goform_ip").remove("goform_port").remove("goform_password")
            .remove("pairing_enabled").remove("pairing_max_devices").remove("pairing_approval_required")
            .apply()
    }
}

fun SharedPreferences.putBooleanPref(key: String, value: Boolean) = TextHelpers.putBooleanPref(this, key, value)
