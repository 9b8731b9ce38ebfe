/*
 * A token for a ${...} template expression, optionally marked with ?, that holds a list of child
 * tokens. Its pattern and debug text are built by joining the children's own output in list order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class OptionalTemplateExpression extends Token {
    public final boolean optional;
    public final ArrayList parts;

    public OptionalTemplateExpression(Scope scope, boolean z, ArrayList arrayList) {
        super(14, scope, null, null);
        this.optional = z;
        this.parts = arrayList;
    }

    @Override
    public final boolean isSameKind(Token token) {
        return token instanceof OptionalTemplateExpression;
    }

    @Override
    public final String toPattern() {
        // An optional expression with parts rendering a and b yields ${?ab}.
        StringBuilder sb = new StringBuilder("${");
        sb.append(this.optional ? "?" : "");
        Iterator it = this.parts.iterator();
        StringBuilder sb2 = new StringBuilder();
        while (it.hasNext()) {
            sb2.append(((Token) it.next()).toPattern());
        }
        sb.append(sb2.toString());
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        // The cast runs only after super.equals returns true; the part lists must then match
        // element by element in order.
        return super.equals(obj) && ((OptionalTemplateExpression) obj).parts.equals(this.parts);
    }

    @Override
    public final int hashCode() {
        // Uses 41 as both seed and multiplier over the kind hash, then adds the hash of the parts
        // list.
        int hash = (ResponseUtils.kindHash(this.type) + 41) * 41;
        return this.parts.hashCode() + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator it = this.parts.iterator();
        while (it.hasNext()) {
            sb.append(((Token) it.next()).toString());
        }
        // Unlike toPattern, leaves out the ? marker and wraps the result in single quotes.
        return "'${" + ((Object) sb) + "}'";
    }
}
