/*
 * Wraps an Iterable as a cold Flow that emits every item in iteration order on each collect.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IterableFlow(
    val source: Iterable<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        for (item in source) {
            collector.emit(item)
        }
    }
}
