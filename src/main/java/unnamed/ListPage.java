/*
 * Immutable value holding one page of a listing: object entries, prefixes, a truncation flag and
 * an optional next-page token. It provides value-based equals, hashCode and toString.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class ListPage {
    public final List objects;
    public final List prefixes;
    public final String nextToken;
    public final boolean truncated;

    /**
     * The constructor takes the token first, which differs from the field order used in toString.
     */
    public ListPage(String nextToken, List prefixes, List objects, boolean truncated) {
        this.prefixes = prefixes;
        this.objects = objects;
        this.truncated = truncated;
        this.nextToken = nextToken;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ListPage) {
            ListPage page = (ListPage) object;
            // Two pages are equal only when both lists, the flag and the token all match.
            // Intrinsics.areEqual treats two null tokens as equal.
            if (prefixes.equals(page.prefixes) && objects.equals(page.objects)) {
                if (truncated == page.truncated) {
                    String string = nextToken;
                    String string1 = page.nextToken;
                    if (Intrinsics.areEqual(string, string1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // prefixes is weighted by 31 before objects is added, and TextHelpers.combineBoolHash then
        // folds in the truncated flag.
        int ermm = objects.hashCode();
        int result = ermm + (prefixes.hashCode() * 31);
        int n = TextHelpers.combineBoolHash(truncated, result * 31, 31);
        String str = nextToken;
        // A null token contributes 0, matching the null-tolerant token comparison in equals.
        int hashCode = str == null ? 0 : str.hashCode();
        return n + hashCode;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ListPage(prefixes=");
        builder.append(prefixes);
        builder.append(", objects=");
        builder.append(objects);
        builder.append(", truncated=");
        builder.append(truncated);
        builder.append(", nextToken=");
        builder.append(nextToken);
        builder.append(")");
        return builder.toString();
    }
}
