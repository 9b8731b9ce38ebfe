package unnamed

/**
 * Deletes history rows older than a cutoff, in batches, from the table selected by [kind]:
 * 0 battery, 1 cpu, 2 memory, 3 signal, anything else traffic.
 */
class HistoryPruner(
    private val kind: Int,
    private val holder: DataScheduler,
) : suspend (Long, Int) -> Any? {

    /**
     * Returns whatever the chosen table's batched delete returns; cutoff and batch are passed
     * through unchanged.
     */
    override suspend fun invoke(cutoff: Long, batch: Int): Any? {
        val scheduler = holder
        return when (kind) {
            0 -> scheduler.database.batteryHistoryDao()
                .deleteOlderThanBatched(cutoff, batch)

            1 -> scheduler.database.cpuHistoryDao()
                .deleteOlderThanBatched(cutoff, batch)

            2 -> scheduler.database.memoryHistoryDao()
                .deleteOlderThanBatched(cutoff, batch)

            3 -> scheduler.database.signalDao().deleteOlderThanBatched(cutoff, batch)

            else -> {
                // Any kind outside 0 to 3, negatives included, deletes from the traffic table.
                val dao = scheduler.database.trafficDao()
                dao.deleteOlderThanBatched(cutoff, batch)
            }
        }
    }
}
