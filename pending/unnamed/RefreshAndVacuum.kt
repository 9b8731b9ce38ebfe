package unnamed

suspend fun DatabaseConnection.refreshAndVacuum(db: RoomDatabase, observed: Boolean, tables: Array<String>) {
    if (!isReady()) {
        db.invalidationTracker.awaitReady()
    }
    withTransaction(TransactionType.IMMEDIATE, TableObserver(observed, tables, null))
    if (isReady()) return
    runStatement("PRAGMA wal_checkpoint(FULL)")
    runStatement("VACUUM")
    db.invalidationTracker.run {
        refresher.refresh(onRefreshStart, onRefreshDone)
    }
}
