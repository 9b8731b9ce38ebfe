/*
 * Kotlin coroutine continuation frame for RequestHelpers.performRequest. When resumed, it stores
 * the result and re-enters that function with null arguments and itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation4 extends ContinuationImpl {
   public int state;
   public Object result;

   public ResumeContinuation4(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks this as a resumption, so the callee continues from its saved
      // state instead of starting over.
      this.state |= Integer.MIN_VALUE;
      return RequestHelpers.performRequest(null, null, this);
   }
}
