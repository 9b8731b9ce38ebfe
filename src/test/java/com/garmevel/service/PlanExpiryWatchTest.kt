package com.garmevel.service

import com.garmevel.notify.DeliveryOutcome
import com.garmevel.notify.GateVerdict
import com.garmevel.notify.NotificationDispatcher
import com.garmevel.notify.NotifyChannel
import com.garmevel.notify.NotifyEvent
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.PlanRepository
import unnamed.watchPlanExpiry
import java.time.LocalDate

/** The hourly watch's first check: a plan within its notify days sends one plan_expiry event, a far one none. */
@RunWith(RobolectricTestRunner::class)
class PlanExpiryWatchTest {
    private fun eventsFor(startDaysAgo: Long): List<NotifyEvent> {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("plan_test", 0)
        prefs.edit().putString("plan_expiry_mode", "fixed").putString("plan_start_date", LocalDate.now().minusDays(startDaysAgo).toString())
            .putInt("plan_duration_days", 30).putInt("plan_notify_days", 3).commit()
        val sent = ArrayList<NotifyEvent>()
        val channel = object : NotifyChannel {
            override val id = "record"
            override val respectsMasterGate = true
            override val recordsHistory = false
            override val hasDeliveryConfirmation = false
            override fun isConfigured() = true
            override fun accepts(scene: String) = true
            override suspend fun deliver(event: NotifyEvent): DeliveryOutcome { sent.add(event); return DeliveryOutcome.Sent }
        }
        runBlocking { withTimeoutOrNull(1000) { watchPlanExpiry(BackendService(), PlanRepository(prefs), NotificationDispatcher(listOf(channel), { GateVerdict.ALLOW })) } }
        return sent
    }

    @Test
    fun aPlanNearItsEndNotifiesOnceAndAFarOneNot() {
        assertEquals(listOf("plan_expiry"), eventsFor(28).map { it.scene })
        assertEquals(0, eventsFor(0).size)
    }
}
