package com.garmevel.service

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** BOOT_COMPLETED, sent as Android sends it to the manifest's receiver, starts BackendService and closes the broadcast. */
@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    @Test
    fun bootStartsTheServiceAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        app.sendBroadcast(boot)
        ShadowLooper.idleMainLooper()
        val receiver = shadowOf(app).getReceiversForIntent(boot).single() as BootReceiver
        val pending = shadowOf(receiver).originalPendingResult
        shadowOf(pending).future.get(10, TimeUnit.SECONDS)
        assertEquals(BackendService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
