/*
 * Type factory step that applies a stored function to each input and returns the TypeInfo it
 * produces. An error type is returned as soon as it is detected, and any other type is returned
 * after checks on its constructor's parent and on four standard kinds.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import java.util.List;

public class TransformingFilter extends TypeFactoryBase {
    public final Function1 transform;

    public TransformingFilter(List list, Function1 function1) {
        super(list);
        this.transform = function1;
    }

    @Override
    public final TypeInfo filter(TypeInput impl) {
        // The cast throws ClassCastException if the function returns anything other than a
        // TypeInfo.
        TypeInfo jsType = (TypeInfo) this.transform.invoke(impl);
        if (TypeChecks.isError(jsType)) {
            return jsType;
        }
        ContextProvider parent = jsType.getConstructor().getParent();
        if ((parent == null || TypeChecks.declarationOf(parent) == null) && !TypeChecks.isOfType(jsType, StandardTypes.FIRST_KIND.getType()) && !TypeChecks.isOfType(jsType, StandardTypes.SECOND_KIND.getType()) && !TypeChecks.isOfType(jsType, StandardTypes.THIRD_KIND.getType())) {
            TypeChecks.isOfType(jsType, StandardTypes.FOURTH_KIND.getType());
        }
        return jsType;
    }
}
