package unnamed

/**
 * Hands every child job found in the collector's current state to the owner, one at a time.
 */
internal class ChangeListCollector(private val collector: StatefulJob) {
    suspend fun collect(owner: ChangeCollector) {
        when (val state = collector.currentState()) {
            is ChangeNode -> owner.emit(state.child)
            is ChangeState -> {
                // A state without a list has no children, so nothing is emitted.
                val list = state.list ?: return
                // Walk the circular list until we are back at its head
                var node = list.next() as ListNode
                // The head is a sentinel. Stop when the walk returns to it, and skip entries that
                // are not ChangeNode.
                while (node != list) {
                    if (node is ChangeNode) {
                        owner.emit(node.child)
                    }
                    node = node.nextNode()
                }
            }
        }
    }
}
