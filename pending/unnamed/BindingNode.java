/*
 * Forms an immutable singly linked chain of bindings; each node points to the next, and lookups
 * walk from this node toward the end.
 */
package unnamed;

public final class BindingNode {

    public final int key;
    public final Key keyType;

    public final Object value;
    public final BindingNode next;

    public BindingNode(int key, Key keyType, Object value, BindingNode next) {
        this.key = key;
        this.keyType = keyType;
        this.value = value;
        this.next = next;
    }

    // Looks up the value bound to keyType along the chain.
    public final Object find(Key keyType) {
        // Matching uses equals on keyType and the first match wins, so a node placed earlier in
        // the chain hides later nodes with the same key; null means no node matched.
        if (this.keyType.equals(keyType)) return value;
        if (next != null) return next.find(keyType);
        return null;
    }
}
