package unnamed

/**
 * 统计各历史表的记录数
 */
suspend fun collectMetrics(controller: MonitorConfigLoader): List<Map<String, Any>> {
    val db = controller.database
    // Shared by memory_history and traffic_records; the other tables pass their own numbers.
    val batchSize = 50

    return listOf(
        controller.buildMetricRecord("cpu_history", db.cpuHistoryDao().getCount(), 60),
        controller.buildMetricRecord("memory_history", db.memoryHistoryDao().getCount(), batchSize),
        controller.buildMetricRecord("traffic_records", db.trafficDao().getCount(), batchSize),
        controller.buildMetricRecord("signal_history", db.signalDao().getCount(), 60),
        controller.buildMetricRecord("battery_history", db.batteryHistoryDao().getCount(), 45),
        controller.buildMetricRecord("alert_records", db.alertDao().getCount(), 120),
        controller.buildMetricRecord("sms_records", db.smsDao().getCount(), 200)
    )
}
