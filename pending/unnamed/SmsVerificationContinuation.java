package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.garmevel.core.database.SmsVerificationCode;

import java.util.Collection;
import java.util.Iterator;

public final class SmsVerificationContinuation extends ContinuationImpl {
   public Collection pending;
   public Iterator iterator;
   public SmsVerificationCode verificationCode;
   public Object result;
   public Collection records;
   public int index;
   public int count;
   public int step;
   public Object input;
   public int state;
   public final AsyncResultService owner;

   public SmsVerificationContinuation(AsyncResultService owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   // Stores the resumed value and flags the call as a resumption before re-entering it.
   @Override
   public final Object invokeSuspend(Object value) {
      // The resumed value goes to input here, not to result.
      this.input = value;
      // The OR sets the sign bit and keeps the lower bits, so a state of 5 becomes
      // Integer.MIN_VALUE + 5.
      this.state |= Integer.MIN_VALUE;
      // The same object is passed back, so process sees the fields it saved before suspending.
      return this.owner.process(this);
   }
}
