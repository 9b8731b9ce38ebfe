/*
 * Wraps a reflective Method together with a receiver object fixed at construction. call validates
 * the arguments, builds a new array with the receiver first and the caller's arguments after it,
 * and passes that array to callMethod with a null instance. This suits a method whose first
 * parameter takes the receiver.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;

public final class MethodInvoker extends FieldAccessor implements Callable2 {
   public final Object target;

   // The first generic parameter is the bound receiver, so it is dropped from the parameter types
   public MethodInvoker(Method method, Object target) {
      // For example, parameters (Receiver, int, String) are exposed as (int, String), and a method
      // with zero or one parameter exposes none.
      super(method, false, method.getGenericParameterTypes().length <= 1 ? new Type[0] : (Type[])ArraysKt.copyOfRange(method.getGenericParameterTypes(), 1, method.getGenericParameterTypes().length));
      this.target = target;
   }

   @Override
   public final Object call(Object[] args) throws IllegalAccessException, InvocationTargetException {
      CallableChecks.checkArgs(this, args);
      ArgListBuilder builder = new ArgListBuilder(2);
      builder.add(this.target);
      builder.addSpread(args);
      ArrayList items = builder.items;
      Object[] callArgs = (Object[])items.toArray(new Object[items.size()]);
      // A null instance with the receiver placed in the argument array means the receiver reaches
      // the method as its first parameter rather than as the invocation target.
      return this.callMethod((Object)null, callArgs);
   }
}
