package unnamed

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonElement

/** The modem reads that the data scheduler makes, each a goform query. */
enum class GwTaskType(val fields: List<String>) {
    GET_DEVICE_STATUS(listOf("monthly_rx_bytes", "monthly_tx_bytes", "realtime_rx_thrpt", "realtime_tx_thrpt")),
    GET_SIGNAL(listOf("rsrp", "sinr", "rsrq", "rssi", "signalbar", "network_type", "network_provider", "cell_id", "lte_band",
        "realtime_rx_thrpt", "realtime_tx_thrpt")),
    GET_TRAFFIC_LIMIT(emptyList()),
}

/** The modem's answer to [type] within [timeoutMs]; null on no answer or timeout. */
suspend fun ModemDefaults.fetchSuspendTask(type: GwTaskType, timeoutMs: Long): JsonElement? = withTimeoutOrNull(timeoutMs) {
    when (type) {
        GwTaskType.GET_TRAFFIC_LIMIT -> getTrafficLimit()
        else -> client.queryRaw(type.fields)
    }
}
