/*
 * Joins CoroutineContextOwner and TaskSink into one type and adds no methods.
 */
package unnamed;

public interface CombinedAccessor extends CoroutineContextOwner, TaskSink {
}
