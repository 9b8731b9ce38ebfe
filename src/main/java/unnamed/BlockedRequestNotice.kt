package unnamed

import com.garmevel.notify.NotificationDispatcher
import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import java.util.concurrent.ConcurrentHashMap

/** A pairing request that the blacklist refused: the device's fingerprint, the caller's address and the name it gave. */
class BlockedRequest(val deviceId: String, val address: String, val deviceName: String)

/** When each blocked device and address was last notified. */
class StateHolder {
    val addressTimes = ConcurrentHashMap<String, Long>()
    val deviceTimes = ConcurrentHashMap<String, Long>()

    fun markNotified(key: String, times: ConcurrentHashMap<String, Long>) {
        times[key] = System.currentTimeMillis()
    }

    companion object {
        /** 0 when [key] was never notified. */
        fun lastNotified(key: String, times: ConcurrentHashMap<String, Long>): Long = times[key] ?: 0L
    }
}

/** A blocked device's refused request as a warning (scene events), with [value] the device id's start. */
suspend fun NotificationDispatcher.sendAlert(message: String, value: String) {
    emit(NotifyEvent("events", "device_blocked", NotifyLevel.WARNING, "拉黑设备请求被拒", body = message, extra = mapOf("device" to value)))
}

suspend fun reportBlockedRequest(
    holder: StateHolder,
    dispatcher: NotificationDispatcher,
    request: BlockedRequest
) {
    @Suppress("UNCHECKED_CAST")
    val addressTimes = holder.addressTimes as ConcurrentHashMap<String, Long>
    @Suppress("UNCHECKED_CAST")
    val deviceTimes = holder.deviceTimes as ConcurrentHashMap<String, Long>
    val deviceId = request.deviceId
    val address = request.address
    val now = System.currentTimeMillis()
    val last = maxOf(StateHolder.lastNotified(deviceId, deviceTimes), StateHolder.lastNotified(address, addressTimes))
    holder.markNotified(deviceId, deviceTimes)
    holder.markNotified(address, addressTimes)
    // At most one alert every five minutes per device or address
    if (now - last >= 300000L) {
        val deviceName = request.deviceName
        val message = "\u88ab\u62c9\u9ed1\u7684\u8bbe\u5907\u300c" +
            (if (deviceName.isBlank()) deviceId.take(8) else deviceName) +
            "\u300d\u7684\u8bf7\u6c42\u88ab\u62d2"
        dispatcher.sendAlert(message, deviceId.take(8))
    }
}
