/*
 * TypedMember backed by a reflected Method. It returns the parameter list it was given and the
 * method's return class as its return type. getMember returns null and does not hand out the
 * Method.
 */
package unnamed;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

public abstract class ReflectiveMethodMember implements TypedMember {
    public final List parameters;
    public final Method method;
    public final Class returnClass;

    public ReflectiveMethodMember(Method method, List parameters) {
        this.method = method;
        this.parameters = parameters;
        Class returnType = method.getReturnType();
        // Null check only; Method.getReturnType gives void.class for void methods.
        returnType.getClass();
        this.returnClass = returnType;
    }

    @Override
    public final List getParameters() {
        List list = this.parameters;
        return list;
    }

    @Override
    public final Member getMember() {
        return null;
    }

    @Override
    public final Type getReturnType() {
        Class cls = this.returnClass;
        return cls;
    }
}
