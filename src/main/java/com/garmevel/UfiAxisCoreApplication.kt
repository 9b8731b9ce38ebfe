package com.garmevel

import android.app.Application
import unnamed.AppConfig
import unnamed.AppLog
import unnamed.DeviceBlacklist
import unnamed.DeviceRegistry
import java.io.File

class UfiAxisCoreApplication : Application() {
    /** The paired devices and the device blacklist, one each for the service and the settings screen. */
    val pairingRegistry by lazy { DeviceRegistry(File(filesDir, "pairing")) }
    val deviceBlacklist by lazy { DeviceBlacklist(this) }

    override fun onCreate() {
        super.onCreate()
        AppLog.logDir = File(filesDir, "log/core")
        AppConfig.getInstance(this)
    }

    companion object {
        /** Read by code that needs the application class initialised first. */
        @JvmField val initMarker = 0
    }
}
