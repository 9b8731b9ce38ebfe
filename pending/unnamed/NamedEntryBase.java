/*
 * Base for entries that carry one name, kept both as a plain string and as a read-only
 * single-element list.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class NamedEntryBase extends AbstractEntry {
    public final int bufferSize;
    public final String name;
    public final List names;

    public NamedEntryBase(String str) {
        this.bufferSize = 8192;
        this.name = str;
        this.names = Collections.unmodifiableList(Arrays.asList(str));
    }

    @Override
    public final String toString() {
        // Output is the simple class name, @, the hash in hex and then the list, such as
        // Foo@1a2b[bar].
        return String.format("%s@%x%s", getClass().getSimpleName(), Integer.valueOf(hashCode()), this.names);
    }
}
