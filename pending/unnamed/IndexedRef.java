/*
 * Immutable pair of a Reference and an int position, both set once in the constructor.
 */
package unnamed;

public final class IndexedRef {
    public final Reference ref;
    public final int index;

    public IndexedRef(Reference reference, int index) {
        this.ref = reference;
        this.index = index;
    }
}
