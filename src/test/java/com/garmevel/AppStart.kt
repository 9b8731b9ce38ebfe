package com.garmevel

import com.garmevel.service.BackendService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppConfig

/**
 * The README's start command: Robolectric stands for Android, makes the Application from the manifest,
 * then starts BackendService as Android does, and the server keeps listening until interrupted.
 * The setting "port" is taken from -Dgarmevel.port when given. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("garmevel.port")?.toIntOrNull()?.let { AppConfig.getInstance(app).port = it }
        Robolectric.buildService(BackendService::class.java).create().startCommand(0, 1)
        println("UFI-AXIS Core started; HTTP on port ${AppConfig.getInstance(app).port}. Ctrl-C stops it.")
        Thread.sleep(Long.MAX_VALUE)
    }
}
