/*
 * Adds a private suspending extension on BatteryReporter that raises an alert when a blacklisted
 * device tries to connect from a given address.
 */
package unnamed

import com.garmevel.notify.NotifyEvent
import com.garmevel.notify.NotifyLevel
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

private suspend fun BatteryReporter.reportBlacklisted(deviceId: String, address: String) {
    // Only the first eight characters of the device id go into the message and the second
    // argument; take(8) keeps shorter ids whole.
    raiseAlert("被拉黑的设备尝试连接（${deviceId.take(8)}…，来自 $address）", deviceId.take(8))
}

