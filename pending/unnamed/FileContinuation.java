/*
 * Continuation object for PrewarmCache.prewarmFile: resuming it stores the result and re-enters
 * that method with this object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.io.File;

public final class FileContinuation extends ContinuationImpl {
    public File file;
    public long l$1;
    public Object result;
    public int label;
    public final PrewarmCache owner;

    public FileContinuation(PrewarmCache prewarmCache, ContinuationImpl continuation) {
        super(continuation);
        this.owner = prewarmCache;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks the call as a resumption under the Kotlin coroutine
        // convention.
        this.label |= Integer.MIN_VALUE;
        return this.owner.prewarmFile(null, null, 0L, this);
    }
}
