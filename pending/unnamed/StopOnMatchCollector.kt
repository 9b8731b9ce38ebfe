package unnamed

// Stores the first value matching the predicate and aborts the collection
internal class StopOnMatchCollector<T>(
    private val predicate: suspend (T) -> Boolean,
    private val sink: ObjectHolder<T>,
) : Emitter<T> {
    override suspend fun emit(value: T) {
        if (predicate(value)) {
            sink.value = value
            // Carries this instance so the collector can recognize its own abort.
            throw AbortCollectionException(this)
        }
    }
}
