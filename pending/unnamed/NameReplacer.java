/*
 * Builds new GoformCredentials that carry the stored name in place of the input's name while
 * keeping the input's enabled flag.
 */
package unnamed;

import java.util.function.UnaryOperator;

public final class NameReplacer implements UnaryOperator {
    public final String name;

    public NameReplacer(String str) {
        this.name = str;
    }

    @Override
    public final Object apply(Object obj) {
        return new GoformCredentials(this.name, ((GoformCredentials) obj).enabled);
    }
}
