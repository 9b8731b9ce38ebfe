/*
 * Orders File objects first by an ApprovalComparator. On a tie, the file whose name equals
 * preferredName, ignoring case, comes first.
 */
package unnamed;

import kotlin.comparisons.ComparisonsKt;
import java.io.File;
import java.util.Comparator;

public final class ChainedFileComparator implements Comparator
{
    public final ApprovalComparator primary;
    public final String preferredName;

    public ChainedFileComparator(final ApprovalComparator primary, final String preferredName) {
        this.primary = primary;
        this.preferredName = preferredName;
    }

    @Override
    public final int compare(Object o, Object o2) {
        final int compare = this.primary.compare(o, o2);
        if (compare != 0) {
            return compare;
        }
        final String name = FileReader.getName((File)o2);
        final String preferredName = this.preferredName;
        // The arguments are swapped so that a match sorts earlier: if only o matches,
        // compareValues(false, true) is negative.
        return ComparisonsKt.compareValues(name.equalsIgnoreCase(preferredName), FileReader.getName((File)o).equalsIgnoreCase(preferredName));
    }
}
