/*
 * Holds the state of a suspended GoformClient2.request call, namely the resumed result, a state
 * label and a name slot, and re-enters request with itself when resumed.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InnerContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public String name;
   public final GoformClient2 outer;

   public InnerContinuation(GoformClient2 outer, ContinuationImpl completion) {
      super(completion);
      this.outer = outer;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks the call as resumed after a suspension
      this.label |= Integer.MIN_VALUE;
      // The first argument is null, so request has only this object's saved fields to go on when
      // it continues.
      Object outcome = this.outer.request(null, this);
      return outcome;
   }
}
