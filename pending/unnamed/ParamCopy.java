/*
 * Value parameter whose copies keep its annotations, type, default-value flag, crossinline,
 * noinline and vararg type, changing only the owner, name and index.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import java.util.Objects;

public final class ParamCopy extends ValueParamBase {
    public final AlertNotifier annotationHolder;

    public ParamCopy(CallableScope newOwner, ValueParamBase oldParameter, int index, Annotations newAnnotations, Name newName, TypeInfo outType,
            boolean declaresDefaultValue, boolean crossinline, boolean noinline, TypeInfo varargType, Lockable source,
            Function0 readyCheck) {
        super(newOwner, oldParameter, index, newAnnotations, newName, outType, declaresDefaultValue, crossinline, noinline, varargType, source);
        // The readiness check is handed to an AlertNotifier kept with the parameter.
        this.annotationHolder = new AlertNotifier(readyCheck);
    }

    @Override
    public final ValueParamBase copy(ScopeOwner newOwner, Name newName, int newIndex) {
        // copy throws NullPointerException at once if the annotations or type are missing, rather
        // than building a parameter without them. The copy gets no original parameter and no
        // source element.
        Annotations newAnnotations = Objects.requireNonNull(getAnnotations());
        TypeInfo type = Objects.requireNonNull(getType());
        return new ParamCopy(newOwner, null, newIndex, newAnnotations,
                newName, type, declaresDefaultValue(), this.crossinline, this.noinline, this.varargType,
                Lockable.NO_SOURCE, new Initializer(this, 29));
    }
}
