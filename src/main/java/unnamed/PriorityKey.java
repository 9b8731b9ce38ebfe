/*
 * A labeled value that sorts by priority, then by order when priorities tie, with lower numbers
 * first.
 */
package unnamed;

public final class PriorityKey implements java.lang.Comparable {

    public final int priority;

    public final int order;

    public final java.lang.String label;

    public final java.lang.String value;

    public PriorityKey(java.lang.String label, int priority, int order, java.lang.String value) {
        super();
        // Calling getClass throws a NullPointerException for a null label or value.
        label.getClass();
        value.getClass();

        this.priority = priority;
        this.order = order;
        this.label = label;
        this.value = value;
    }

    @Override
    public final int compareTo(java.lang.Object other) {
        PriorityKey that = (PriorityKey) other;
        that.getClass();

        // For example, equal priorities with orders 5 and 3 give 2, so this key sorts after the
        // other.
        int p = this.priority - that.priority;
        return (p == 0) ? (this.order - that.order) : p;
    }
}
