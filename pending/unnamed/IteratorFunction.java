/*
 * Function reference to ElementSequence.iterator(); invoking the singleton ITERATOR with a
 * sequence returns that sequence's iterator.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IteratorFunction extends FunctionReferenceImpl implements Function1 {
    public static final IteratorFunction ITERATOR = new IteratorFunction(1, ElementSequence.class, "iterator", "iterator()Ljava/util/Iterator;", 0);

    @Override
    public final Object invoke(Object obj) {
        ElementSequence sequence = (ElementSequence) obj;
        // A null argument throws here, before iterator is reached.
        sequence.getClass();
        return sequence.iterator();
    }

    public IteratorFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
