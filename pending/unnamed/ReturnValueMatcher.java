/*
 * Checks a rule by passing a value mapped from the context to the check function and requiring the
 * result to equal the context's own value, compared null-safely. The failure text is 'must return
 * ' plus the given type name, and describe delegates to CheckDescriptions.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public abstract class ReturnValueMatcher implements RuleMatcher {
    public final Function1 check;
    public final String message;

    public ReturnValueMatcher(String returnType,
                              Function1 check) {
        this.check = check;
        this.message = "must return ".concat(returnType);
    }

    @Override
    public final boolean matches(Context2 context) {
        return Intrinsics.areEqual(context.value,
                              check.invoke(ContextMapper.toValue(context)));
    }

    @Override
    public final String describe(Context2 context) {
        return CheckDescriptions.describeFor(this,
                                             context);
    }

    @Override
    public final String getDescription() {
        return this.message;
    }
}
