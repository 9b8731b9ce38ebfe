package com.garmevel

import android.app.Application
import unnamed.AppConfig
import unnamed.AppLog
import java.io.File

class UfiAxisCoreApplication : Application() {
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
