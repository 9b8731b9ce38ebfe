/*
 * Sets a static field by reflection: the arguments are checked first, then the last one becomes
 * the field's value with a null receiver, and Unit is returned.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.Unit;
import java.lang.reflect.Field;

public final class StaticFieldSetter extends FieldAccessor implements Callable2 {
    @Override
    public final Object call(Object[] objArr) throws IllegalAccessException {
        checkArguments(objArr);
        ((Field) member).set(null, ArraysKt.last(objArr));
        return Unit.INSTANCE;
    }

    public StaticFieldSetter(Field field, boolean z, boolean z2) {
        super(field, z, z2);
    }
}
