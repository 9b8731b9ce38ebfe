package unnamed

import com.garmevel.notify.NotificationDispatcher
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import com.garmevel.service.BackendService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.watchPlanExpiry(service: BackendService, planSettings: PlanRepository?, notifier: NotificationDispatcher?) {
    val settings = planSettings ?: return
    val holder = settings
    while (isActive) {
        val result = runCatching {
            val expiry = checkPlanExpiry(holder)
            if (expiry != null) {
                val dispatcher = notifier
                if (dispatcher != null) {
                    val title = expiry.first as String
                    val message = expiry.second as String
                    // The dispatcher checks each channel's scenes (plan_expiry) itself
                    dispatcher.emit(NotifyEvent("plan_expiry", level = NotifyLevel.WARNING, title = title, body = message))
                }
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            AppLog.warn(service.tag, "plan expiry check failed: " + error.message)
        }
        delay(3600000L)
    }
}

/** The plan's title and message once it has at most notify days left; null without a plan or further off. */
fun checkPlanExpiry(plan: PlanRepository): Pair<String, String>? {
    val countdown = plan.countdown(System.currentTimeMillis()) ?: return null
    if (countdown.daysLeft > plan.expiry().notifyDays) return null
    return "\u5957\u9910\u5373\u5c06\u5230\u671f" to "\u5957\u9910\u5269\u4f59 " + countdown.daysLeft + " \u5929\u5230\u671f"
}
