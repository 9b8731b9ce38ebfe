/*
 * Declares five abstract methods; only h takes a Continuation parameter, the mark of a Kotlin
 * suspend function.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface ye2 {
    boolean a(Throwable cause);

    void b(Function1 handler);

    Object h(Object element, Continuation continuation);

    Object n(Object element);

    boolean o();
}
