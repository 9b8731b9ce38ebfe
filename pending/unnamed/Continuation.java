/*
 * Declares a continuation with its coroutine context and one resumeWith entry point.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
