/*
 * Marker interface that extends BaseCallback and declares no members of its own.
 */
package unnamed;

public interface StreamCallback extends BaseCallback {
}
