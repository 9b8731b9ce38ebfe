package com.garmevel

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import com.garmevel.service.BackendService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.DeferredTask
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun asksForTheNotificationPermissionThenStartsTheServiceAndCloses() {
        val a = open()
        val request = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        assertFalse(a.isFinishing)
        // A denial starts the service too.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val app = RuntimeEnvironment.getApplication()
        assertEquals(BackendService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun withThePermissionGrantedItStartsTheServiceAtOnce() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val a = open()
        assertNull(shadowOf(a).lastRequestedPermission)
        assertEquals(BackendService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun theErrorDialogShowsTheFailureAndItsButtonClosesIt() {
        val a = open()
        a.runOnUiThread(DeferredTask(a, a.getString(R.string.service_start_failed), IOException("port in use"), "hint"))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("IOException: port in use\n\nhint", shadowOf(dialog).message.toString())
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
