/*
 * Builds reflected type objects through one shared Reflection factory, chosen when the class
 * loads. The static block tries to create a ReflectionImpl and falls back to a plain Reflection if
 * that fails or yields the wrong type. mapType and rawType both call createType on the chosen
 * factory.
 */
package unnamed;

import kotlin.jvm.internal.Reflection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public abstract class TypeUtils {
    public static final Reflection factory;

    static {
        Reflection reflection;
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            reflection = (Reflection) ReflectionImpl.class.newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
            reflection = null;
        }
        factory = reflection == null ? new Reflection() : reflection;
    }

    public static ReflectedType mapType(TypeRef keyType, TypeRef valueType) {
        Reflection reflection = factory;
        // Produces the Map type with the given key and value type arguments, in that order.
        return reflection.createType(reflection.kClass(Map.class),
                Arrays.asList(new TypeRef[]{keyType, valueType}));
    }

    public static ReflectedType rawType(Class cls) {
        Reflection reflection = factory;
        // With no type arguments, a generic class is described in its raw form.
        return reflection.createType(reflection.kClass(cls), Collections.EMPTY_LIST);
    }
}
