/*
 * Serves as the continuation for the suspend function BackendService.runTask. It holds the
 * service, the value the coroutine resumes with and the state label, and on resumption it calls
 * runTask again, passing itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.garmevel.service.BackendService;

public final class BackendServiceContinuation extends ContinuationImpl {

    public final BackendService service;

    public Object result;
    public int label;

    public BackendServiceContinuation(BackendService backendService, ContinuationImpl continuation) {
        super(continuation);
        this.service = backendService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The high bit marks a resumed call before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        return BackendService.runTask(service, this);
    }
}
