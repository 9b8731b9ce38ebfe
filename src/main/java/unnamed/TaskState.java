/*
 * Three states whose ordinals run IDLE 0, SCHEDULED 1, SUCCEEDED 2.
 */
package unnamed;

public enum TaskState {
    IDLE,
    SCHEDULED,
    SUCCEEDED;
}
