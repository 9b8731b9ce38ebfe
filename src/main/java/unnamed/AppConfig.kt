package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The app's settings, kept in its shared preferences. */
class AppConfig(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("ufi_axis_core", Context.MODE_PRIVATE)

    /** The port that the HTTP server listens on. */
    var port: Int
        get() = prefs.getInt("port", DEFAULT_PORT)
        set(value) = prefs.edit().putInt("port", value).apply()

    /** The pairing settings, with the defaults PairingGuard reads them with. */
    fun isPairingEnabled(): Boolean = prefs.getBoolean("pairing_enabled", true)

    /** 0 means no limit. */
    fun maxDevices(): Int = prefs.getInt("pairing_max_devices", 0)

    fun isApprovalRequired(): Boolean = prefs.getBoolean("pairing_approval_required", false)

    companion object {
        const val DEFAULT_PORT = 8088

        @JvmField @Volatile var instance: AppConfig? = null

        /** One shared instance, holding the application context. */
        @JvmStatic fun getInstance(context: Context): AppConfig =
            instance ?: synchronized(this) {
                instance ?: AppConfig(context.applicationContext).also { instance = it }
            }
    }
}

fun SharedPreferences.putBooleanPref(key: String, value: Boolean) = TextHelpers.putBooleanPref(this, key, value)
