/*
 * Conditional splice for a lock-free linked list: it links a new node after the affected node only
 * while the job still holds the expected state.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class QueueLinkage extends LinkOperation {
    public NodeLink oldNext;
    public final StatefulJob job;
    public final JobStateValue expectedState;
    public final ConditionNode newNode;

    public QueueLinkage(ConditionNode newNode, StatefulJob job, JobStateValue expectedState) {
        this.job = job;
        this.expectedState = expectedState;
        this.newNode = newNode;
    }

    @Override
    public final void complete(Object obj, Object obj2) {
        LinkedNode affected = (LinkedNode) obj;
        boolean z = obj2 == null;
        LinkedNode node = this.newNode;
        // On success (null failure object) the new node is installed; on failure oldNext is put
        // back.
        LinkedNode update = z ? node : this.oldNext;
        if (update != null) {
            AtomicReferenceFieldUpdater next = LinkedNode.NEXT;
            // Retries while this descriptor is still in next; once another thread has replaced it,
            // the step is finished.
            do {
                if (next.compareAndSet(affected, this, update)) {
                    if (z) {
                        NodeLink link = this.oldNext;
                        node.finishAdd(link);
                        return;
                    }
                    return;
                }
            } while (next.get(affected) == this);
        }
    }

    @Override
    public final PrepareOutcome prepare(Object obj) {
        LinkedNode affected = (LinkedNode) obj;
        // Any change of state since creation rejects the splice.
        if (this.job.getState() == this.expectedState) {
            return null;
        }
        return AtomicMarkers.REJECTED;
    }
}
