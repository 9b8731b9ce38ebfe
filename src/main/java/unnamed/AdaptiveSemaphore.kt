package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Semaphore

/**
 * Adaptive semaphore with dynamic permit adjustment
 */
internal class AdaptiveSemaphore(
  private val initialPermits: Int,
  private val minPermits: Int,
  private val maxPermits: Int
) {
  /**
   * Underlying semaphore sized for the maximum number of permits
   */
  private val permitQueue = Semaphore(maxPermits)

  /**
   * Total number of permits currently issued, available and in use
   */
  val totalPermits = AtomicInteger(initialPermits)

  /**
   * Desired permit count
   */
  @Volatile
  var targetPermits = initialPermits
    private set

  /**
   * Runs after permitQueue and totalPermits exist, since initializers and init blocks execute in
   * declaration order.
   */
  init {
    require(minPermits <= initialPermits && initialPermits <= maxPermits) {
      "initialPermits($initialPermits) must be within [minPermits=$minPermits, maxPermits=$maxPermits]"
    }

    // Take away the permits above the initial count so that only initialPermits are available
    val drainCount = maxPermits - initialPermits
    // Example: initialPermits 4 with maxPermits 10 drains 6, leaving 4 available.
    for (i in 0 until drainCount) {
      if (!permitQueue.tryAcquire()) {
        error("AdaptiveSemaphore drain failed at $i/$drainCount (capacity=${maxPermits})")
      }
    }

    AppLog.debug(
        "AdaptiveSemaphore",
        "Initialized: total=$initialPermits, capacity=$maxPermits, drained=$drainCount"
    )
  }

  /**
   * Synchronization lock for target changes and permit adjustment
   */
  private val lock = Any()

  /**
   * Set desired permit counts
   */
  fun setTargetPermits(permits: Int) {
    // Only adjustPermits moves the total, one step per returned permit. Example: 20 with
    // maxPermits 10 becomes 10.
    val target = permits.coerceIn(minPermits, maxPermits)
    synchronized(lock) {
      val previous = targetPermits
      if (previous == target) return
      targetPermits = target

      AppLog.debug(
          "AdaptiveSemaphore",
          "Target permits: $previous -> $target (current total=${totalPermits.get()}, available=${
            availablePermits()
          })"
      )
    }
  }

  /**
   * Count actually available permits (may differ from total due to in-use permits)
   */
  fun availablePermits(): Int = permitQueue.availablePermits.coerceAtLeast(0)

  /**
   * Return a permit, adjusting permit capacity by one step towards the target
   */
  fun adjustPermits() {
    synchronized(lock) {
      while (true) {
        val total = totalPermits.get()
        val target = targetPermits


        // The returned permit is kept, so capacity shrinks only as holders finish.
        if (total > target) { // CONTRACT PHASE: CAS decrement and keep the returned permit
          if (totalPermits.compareAndSet(total, total - 1)) {
            AppLog.debug("AdaptiveSemaphore", "Contracted permit: $total -> ${total - 1}")
            break
          }
        } else if (total < target) { // EXPAND PHASE: CAS increment, then release the returned permit and a new one
          // The total stays at most targetPermits, itself at most maxPermits, so these releases
          // never exceed the queue's capacity.
          if (totalPermits.compareAndSet(total, total + 1)) {
            permitQueue.release()
            permitQueue.release()

            AppLog.debug("AdaptiveSemaphore", "Expanded permit: $total -> ${total + 1}")
            break
          }
        } else { // EXACT PHASE: release the returned permit
          permitQueue.release()
          break
        }
      }
    }
  }

  /**
   * Function executes its block while holding a permit
   * After execution, permit capacity is adjusted towards the target
   */
  suspend fun <T> withPermit(block: suspend () -> T): T {
    permitQueue.acquire()

    return try {
      block()
    } finally {
      // Runs on exceptions and cancellation too, so each acquired permit is handed back once.
      adjustPermits()
    }
  }
}
