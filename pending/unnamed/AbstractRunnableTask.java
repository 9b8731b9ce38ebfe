package unnamed;

/**
 * Task base that can also be run as a plain Runnable.
 */
public abstract class AbstractRunnableTask extends AbstractTask implements Runnable {
}
