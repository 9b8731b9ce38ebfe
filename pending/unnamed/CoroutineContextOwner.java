package unnamed;

/**
 * One accessor for the coroutine context of the implementing object.
 */
public interface CoroutineContextOwner {
    oy getCoroutineContext();
}
