package com.garmevel.service

import android.app.AppOpsManager
import android.content.pm.PermissionInfo
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** /api/system/permissions: the app's declared permissions as the package manager grants them, and the shell fix. */
@RunWith(RobolectricTestRunner::class)
class PermissionRoutesTest {
    private val app = StartedApp()

    @After
    fun stop() {
        app.stop()
    }

    /** The app declares PACKAGE_USAGE_STATS, an app-op permission this device knows; its op stands at the default mode, which is no grant. */
    private fun declareUsageStats() {
        val ctx = RuntimeEnvironment.getApplication()
        val pm = shadowOf(ctx.packageManager)
        pm.addPermissionInfo(PermissionInfo().apply {
            name = "android.permission.PACKAGE_USAGE_STATS"
            protectionLevel = PermissionInfo.PROTECTION_SIGNATURE or PermissionInfo.PROTECTION_FLAG_APPOP
        })
        val info = pm.getInternalMutablePackageInfo(ctx.packageName)
        info.requestedPermissions = info.requestedPermissions!! + "android.permission.PACKAGE_USAGE_STATS"
        ctx.getSystemService(AppOpsManager::class.java)!!
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, ctx.applicationInfo.uid, ctx.packageName, AppOpsManager.MODE_DEFAULT)
    }

    private fun json(body: String) = Json.parseToJsonElement(body).jsonObject

    @Test
    fun missingAppOpPermissionIsListedAndItsFixReported() {
        declareUsageStats()
        val usage = json(app.api("GET", "/api/system/permissions").second)["permissions"]!!.jsonArray
            .map { it.jsonObject }.single { it["short"]!!.jsonPrimitive.content == "PACKAGE_USAGE_STATS" }
        assertEquals("appop", usage["kind"]!!.jsonPrimitive.content)
        assertEquals("appops set com.garmevel GET_USAGE_STATS allow", usage["fix_command"]!!.jsonPrimitive.content)

        // This machine has no `appops`, so the fix runs and fails, and the report says so.
        val fix = json(app.post("/api/system/permissions/fix", """{"permissions":["PACKAGE_USAGE_STATS"]}"""))
        assertEquals(1, fix["attempted"]!!.jsonPrimitive.int)
        assertEquals(1, fix["failed"]!!.jsonPrimitive.int)
        val result = fix["results"]!!.jsonArray.single().jsonObject
        assertEquals("PACKAGE_USAGE_STATS", result["short"]!!.jsonPrimitive.content)
        assertEquals(2, (fix["permissions"] as JsonObject)["missing_count"]!!.jsonPrimitive.int)
    }

    /** The manifest's ten, as the device defines and grants them: install-time and media ones granted, POST_NOTIFICATIONS to fix. */
    @Test
    fun theManifestsPermissionsAreSortedAndTheMissingRuntimeOneIsTheFix() {
        val report = json(app.api("GET", "/api/system/permissions/report").second)
        assertEquals(9, report["granted_count"]!!.jsonPrimitive.int)
        assertEquals(0, report["not_applicable"]!!.jsonArray.size + report["blocked"]!!.jsonArray.size)
        val missing = report["missing"]!!.jsonArray.single().jsonObject
        assertEquals("POST_NOTIFICATIONS" to "runtime", missing["short"]!!.jsonPrimitive.content to missing["kind"]!!.jsonPrimitive.content)
        val fix = json(app.post("/api/system/permissions/fix", "{}"))["results"]!!.jsonArray.single().jsonObject
        assertEquals("POST_NOTIFICATIONS", fix["short"]!!.jsonPrimitive.content)
    }

    @Test
    fun fixOfAPermissionTheShellCannotGrantAttemptsNothing() {
        declareUsageStats()
        val fix = json(app.post("/api/system/permissions/fix", """{"permissions":["WAKE_LOCK"]}"""))
        assertEquals(0, fix["attempted"]!!.jsonPrimitive.int)
        assertEquals(null, fix["auto_revoke"])
    }
}
