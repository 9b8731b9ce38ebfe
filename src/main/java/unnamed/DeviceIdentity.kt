package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings

/** This device's Android id (Settings.Secure ANDROID_ID); empty when it has none. */
fun deviceId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

/** The name the user gave this device (Settings.Global "device_name"); a blank or unreadable one falls back to the model. */
fun deviceName(context: Context): String =
    runCatching { Settings.Global.getString(context.contentResolver, "device_name") }.getOrNull()
        ?.takeIf { it.isNotBlank() } ?: Build.MODEL
