/*
 * Adds a NodeState accessor to the StateElement contract.
 */
package unnamed;

public interface StateProvider extends StateElement {
    NodeState getState();
}
