/*
 * Forwards completion, errors and outcome lookups to a wrapped Collector2, so subclasses override
 * only the callbacks they need to change.
 */
package unnamed;

public abstract class DelegatingCollector implements Collector2 {
    public final Collector2 delegate;

    public DelegatingCollector(Holder holder) {
        // Copies the holder's collector once at construction, so a later reassignment of that
        // field does not reach this instance.
        this.delegate = holder.collector;
    }

    @Override
    public void onComplete() {
        this.delegate.onComplete();
    }

    @Override
    public void onError(Throwable th) {
        this.delegate.onError(th);
    }

    @Override
    public final Outcome getOutcome() {
        return this.delegate.getOutcome();
    }

    public DelegatingCollector(Collector2 collector2) {
        this.delegate = collector2;
    }
}
