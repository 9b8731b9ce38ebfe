package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class ProxyContinuation extends ContinuationImpl {
   public Function1 scope;
   public SuspendLock job;
   public int label;
   public Object result;
   public int state;
   public final FileShareService owner;

   public ProxyContinuation(FileShareService owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   // Stores the resumed value and flags the call as a resumption before re-entering it.
   @Override
   public final Object invokeSuspend(Object value) {
      this.result = value;
      // The OR sets the sign bit and keeps the lower bits, so a state of 3 becomes
      // Integer.MIN_VALUE + 3.
      this.state |= Integer.MIN_VALUE;
      return this.owner.handle(null, this);
   }
}
