package com.garmevel

import com.garmevel.service.BackendService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import unnamed.AppConfig
import unnamed.BackupCodec
import java.time.Duration

/**
 * The README's start command: Robolectric stands for Android, makes the Application from the manifest,
 * then starts BackendService as Android does, and the server keeps listening until interrupted.
 * The settings "port", "goform_ip", "goform_port" and "goform_password" are taken from -Dgarmevel.port,
 * -Dgarmevel.goform_ip, -Dgarmevel.goform_port and -Dgarmevel.goform_password when given, and any other
 * -Dgarmevel.X as the setting X, in its type (see below). Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val config = AppConfig.getInstance(app)
        System.getProperty("garmevel.port")?.toIntOrNull()?.let { config.port = it }
        System.getProperty("garmevel.goform_ip")?.let { config.ip = it }
        System.getProperty("garmevel.goform_port")?.toIntOrNull()?.let { config.goformPort = it }
        System.getProperty("garmevel.goform_password")?.let { config.password = it }
        // Any other -Dgarmevel.X is stored as the setting X in the type that the app reads it with, by the backup's
        // typed write: the type the setting has now, else its JSON's (60 a number, true a boolean, '"true"' text);
        // a value that isn't JSON, such as an address or a path, stays text.
        val typed = setOf("port", "goform_ip", "goform_port", "goform_password")
        val values = System.getProperties().stringPropertyNames().filter { it.startsWith("garmevel.") && it.removePrefix("garmevel.") !in typed }
            .associate { name -> name.removePrefix("garmevel.") to System.getProperty(name).let { v -> runCatching { Json.parseToJsonElement(v) }.getOrNull()?.takeIf { it !is JsonObject } ?: JsonPrimitive(v) } }
        BackupCodec(app, config.prefs).apply(config.prefs, JsonObject(values), false)
        // The device's adb binary, which the app's ADB channel runs from files/shell: Debian's adb stands for it.
        java.io.File(app.filesDir, "shell").mkdirs()
        runCatching { java.nio.file.Files.createSymbolicLink(java.io.File(app.filesDir, "shell/adb").toPath(), java.nio.file.Paths.get("/usr/bin/adb")) }
        unnamed.AdbShell.tmpDir = app.cacheDir.path // the device's /data/local/tmp, where adb keeps its server files
        stubs.Device.install(app)
        Robolectric.buildService(BackendService::class.java).create().startCommand(0, 1)
        println("garmevel started; HTTP on port ${AppConfig.getInstance(app).port}. Ctrl-C stops it.")
        // Robolectric's clock stands still unless moved: keep it in step with the wall clock.
        while (true) {
            Thread.sleep(1000)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        }
    }
}
