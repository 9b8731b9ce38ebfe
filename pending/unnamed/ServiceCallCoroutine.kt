/*
 * Extension functions on DataScheduler: two fetch device JSON through deviceClient, returning null
 * when it is unset, and two forward to scheduler methods.
 */
package unnamed

import kotlinx.serialization.json.JsonObject

suspend fun DataScheduler.loadDeviceInfo(): JsonObject? {
    val client = deviceClient ?: return null
    return client.service.fetchDevice()
}

suspend fun DataScheduler.loadDeviceBrief(): JsonObject? {
    val client = deviceClient ?: return null
    return client.service.fetchDeviceBrief()
}

suspend fun DataScheduler.checkSmsReadState() {
    runSmsReadStateCheck()
}

suspend fun DataScheduler.flushPending() {
    flushPendingItems()
}
