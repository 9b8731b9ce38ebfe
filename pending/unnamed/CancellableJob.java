package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * A continuation that can also post, deliver or cancel values through a handler.
 */
public interface CancellableJob extends Continuation {
   void deliverResult(Function1 handler, Object value);

   void cancel(Function1 handler);

   boolean isCancelled();

   EmptyCounts startAsync(Function1 handler, Object value);

   void postValue(Object value);
}
