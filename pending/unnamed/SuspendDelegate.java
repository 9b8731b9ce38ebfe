/*
 * Kotlin coroutine continuation frame for GoformClient2.refresh on the given delegate. When
 * resumed, it saves the result and calls refresh again with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendDelegate extends ContinuationImpl {
   public int state;
   public Object result;
   public final GoformClient2 delegate;

   public SuspendDelegate(GoformClient2 delegate, ContinuationImpl completion) {
      super(completion);
      this.delegate = delegate;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks this as a resumption, so refresh picks up at its saved label rather
      // than running from the start.
      this.state |= Integer.MIN_VALUE;
      return this.delegate.refresh(this);
   }
}
