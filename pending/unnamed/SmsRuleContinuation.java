package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.garmevel.core.database.SmsRuleDao;

import java.io.Serializable;
import java.util.HashMap;

public final class SmsRuleContinuation extends ContinuationImpl {
   public SmsRuleDao ruleDao;
   public SuspendMutex rule;
   public HashMap cache;
   public HashMap ruleMap;
   public Object input;
   public Long ruleId;
   public Serializable key;
   public SuspendMutex previousRule;
   public Object result;
   public int flags;
   public final DelayProvider owner;

   public SmsRuleContinuation(DelayProvider owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   // Stores the resumed value and flags the call as a resumption before re-entering it.
   @Override
   public final Object invokeSuspend(Object value) {
      // Here the resumed value goes to result; input is left untouched.
      this.result = value;
      // The OR sets the sign bit and keeps the lower bits, so a flags value of 1 becomes
      // Integer.MIN_VALUE + 1.
      this.flags |= Integer.MIN_VALUE;
      return this.owner.resume(this);
   }
}
