/*
 * Pairs a Key with a raw ArrayList of items, both held in public final fields.
 */
package unnamed;

import java.util.ArrayList;

public final class Batch {
    public final Key key;

    public final ArrayList items;

    public Batch(Key key, ArrayList items) {
        this.key = key;
        this.items = items;
    }
}
