package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.garmevel.core.database.MailSendRecordDao;

public final class MailSendContinuation extends ContinuationImpl {
   public String email;
   public MailSendRecordDao recordDao;
   public Object extra;
   public Object result;
   public Object input;
   public int flags;
   public final ForwardConfig owner;

   public MailSendContinuation(ForwardConfig owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   // Stores the resumed value and flags the call as a resumption before re-entering it.
   @Override
   public final Object invokeSuspend(Object value) {
      this.input = value;
      // The OR sets the sign bit and keeps the lower bits of flags, so 2 becomes Integer.MIN_VALUE
      // + 2.
      this.flags |= Integer.MIN_VALUE;
      // Null is passed as the first argument on resumption.
      return this.owner.send(null, this);
   }
}
