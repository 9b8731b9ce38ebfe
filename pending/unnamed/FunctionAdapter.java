/*
 * Function object whose behaviour is set by a kind code fixed at construction, covering several
 * unrelated one-argument conversions. The shared INSTANCE uses kind 0.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import java.util.Map;

public final class FunctionAdapter implements Function1 {
    public static final FunctionAdapter INSTANCE = new FunctionAdapter(0);
    public final int kind;

    public FunctionAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object object) {
        int kind = this.kind;
        Boolean result = null;
        switch (kind) {
            // Kind 0 fails with a NullPointerException on a null map and otherwise returns null.
            case 0: {
                ((Map) object).getClass();
                return null;
            }
            case 1:
                return Name.identifier((String) object);
            case 2:
                // Kind 2 runs the holder's producer on every call; nothing is cached here.
                return ((LazyHolder) object).producer.invoke();
            case 3:
                // Kinds 3 and 4 return the argument unchanged once the cast to BatchCollector
                // succeeds.
                return (BatchCollector) object;
            case 4:
                return (BatchCollector) object;
            default: {
                // Any other kind returns true for every name except the excluded one, and rejects
                // a null name with an illegal-argument error.
                QualifiedName name = (QualifiedName) object;
                if (name != null) {
                    result = !name.equals(KnownNames.EXCLUDED_NAME);
                } else {
                    ExceptionThrowers.throwIllegalArgumentMessage("Argument for @NotNull parameter 'name' of kotlin/reflect/jvm/internal/impl/types/TypeSubstitutor$1.invoke must not be null");
                }
                return result;
            }
        }
    }
}
