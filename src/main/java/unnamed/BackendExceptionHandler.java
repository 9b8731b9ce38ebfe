/*
 * One coroutine exception handler type, whose kind picks the owner and message used to log an
 * uncaught throwable. Kinds 0 to 2 log under the tag of a BackendService; any other kind treats
 * the owner as a DataScheduler, which the one-argument constructor sets up as kind 3. Passing the
 * CoroutineExceptionHandler key to the superclass lets a coroutine context find this element as
 * its handler.
 */
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import com.garmevel.service.BackendService;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class BackendExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final int kind;
    public final Object owner;

    /**
     * kind must be 0, 1 or 2 here: larger values reach the default branch, which casts the
     * BackendService owner to DataScheduler.
     */
    public BackendExceptionHandler(BackendService backendService, int kind) {
        super(CoroutineExceptionHandler.Key);
        this.kind = kind;
        this.owner = backendService;
    }

    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable th) {
        int i = this.kind;
        Object obj = this.owner;
        switch (i) {
            case 0:
                AppLog.error(((BackendService) obj).tag, "Error during destroy cleanup", th);
                return;
            case 1:
                AppLog.error(((BackendService) obj).tag, "BackendService coroutine exception (uncaught)", th);
                return;
            case 2:
                AppLog.error(((BackendService) obj).tag, "SmsPollScope coroutine exception (uncaught) — 兜底轮询协程已终止", th);
                return;
            default:
                AppLog.error(((DataScheduler) obj).logTag, "DataScheduler coroutine exception (uncaught)", th);
                return;
        }
    }

    public BackendExceptionHandler(DataScheduler dataScheduler) {
        super(CoroutineExceptionHandler.Key);
        this.kind = 3;
        this.owner = dataScheduler;
    }
}
