package com.garmevel

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import unnamed.DeferredTask
import unnamed.ServiceLauncher

/**
 * The app's start screen: it asks for the runtime permissions in [names] that are not granted yet, then
 * starts BackendService and closes. A service that fails to start is shown in an error dialog instead.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val missing = names.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) startBackend() else requestPermissions(missing.toTypedArray(), REQUEST_CODE)
    }

    /** The service starts whatever the answer: without the permission only its notification is hidden. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) startBackend()
    }

    private fun startBackend() {
        try {
            ServiceLauncher.start(this)
            finish()
        } catch (e: Exception) {
            runOnUiThread(DeferredTask(this, getString(R.string.service_start_failed), e, getString(R.string.service_start_hint)))
        }
    }

    companion object {
        private const val REQUEST_CODE = 1

        /** The runtime permissions asked for at start: the service's notification needs POST_NOTIFICATIONS. */
        @JvmField val names = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    }
}
