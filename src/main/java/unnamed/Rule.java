/*
 * Value for one matching rule: id, enabled flag, scope, match type and pattern, with a lower-cased
 * copy of the pattern computed once at construction.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Locale;

public final class Rule {
    public final boolean enabled;
    public final long id;
    /**
     * Derived from pattern and left out of equals, hashCode and toString, which all use the
     * original pattern.
     */
    public final String lowerPattern;
    public final String matchType;
    public final String pattern;
    public final String scope;

    public Rule(long j, boolean z, String str, String str2, String str3) {
        this.id = j;
        this.enabled = z;
        this.scope = str;
        this.matchType = str2;
        this.pattern = str3;
        // pattern must be non-null here; the root locale keeps case folding independent of the
        // device language, so "ABC" becomes "abc".
        String lowerCase = str3.toLowerCase(Locale.ROOT);
        this.lowerPattern = lowerCase;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Rule)) {
            return false;
        }
        Rule rule = (Rule) obj;
        if (this.id != rule.id) {
            return false;
        }
        if (this.enabled != rule.enabled) {
            return false;
        }
        // Intrinsics.areEqual counts two null scopes, or two null match types, as equal.
        if (!Intrinsics.areEqual(this.scope, rule.scope)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.matchType, rule.matchType)) {
            return false;
        }
        if (Intrinsics.areEqual(this.pattern, rule.pattern)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Passes id, enabled, scope and matchType through the TextHelpers combiners with
        // multiplier 31 and adds the pattern's hash last, so it uses the same fields equals
        // compares.
        return this.pattern.hashCode() + TextHelpers.combineHash(TextHelpers.combineHash(TextHelpers.combineBoolHash(this.enabled, Long.hashCode(this.id) * 31, 31), 31, this.scope), 31, this.matchType);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Rule(id=");
        sb.append(this.id);
        sb.append(", enabled=");
        sb.append(this.enabled);
        sb.append(", scope=");
        sb.append(this.scope);
        sb.append(", matchType=");
        sb.append(this.matchType);
        return sb.append(", pattern=").append(this.pattern).append(")").toString();
    }
}
