package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * One accessor for the coroutine context of the implementing object.
 */
public interface CoroutineContextOwner {
    CoroutineContext getCoroutineContext();
}
