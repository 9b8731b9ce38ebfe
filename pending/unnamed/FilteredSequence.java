package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Lazy;
import java.util.Iterator;

/**
 * Lazy sequence: nothing is filtered until iteration. Every iterator() call returns a new iterator
 * over source.
 */
public final class FilteredSequence implements ValueSequence {
    public final ValueSequence source;
    public final boolean sendWhen;
    public final Function1 predicate;

    public FilteredSequence(ValueSequence source, boolean sendWhen, Function1 predicate) {
        // A null predicate fails at construction. source is not checked.
        predicate.getClass();
        this.source = source;
        this.sendWhen = sendWhen;
        this.predicate = predicate;
    }

    @Override
    public final Iterator iterator() {
        return new FilteringIterator(this);
    }
}
