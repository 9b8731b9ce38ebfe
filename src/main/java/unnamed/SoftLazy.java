/*
 * Caches one computed value behind a SoftReference and rebuilds it once the garbage collector
 * clears it. The field must hold a reference before the first call, because it is dereferenced
 * without a null check.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import java.lang.ref.SoftReference;

public final class SoftLazy {
   public volatile SoftReference cached;

   public final synchronized Object getOrCompute(Function0 computation) {
      Object value = this.cached.get();
      if (value != null) {
         return value;
      } else {
         // Runs while holding the lock. A null result is cached as null, so the next call computes
         // again.
         value = computation.invoke();
         this.cached = new SoftReference(value);
         return value;
      }
   }
}
