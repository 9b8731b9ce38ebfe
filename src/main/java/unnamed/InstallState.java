/*
 * Declares eight install states, IDLE through NEED_PUSH; declaration order fixes their ordinal
 * values.
 */
package unnamed;

public enum InstallState {
    IDLE,
    DOWNLOADING,
    VERIFYING,
    INSTALLING,
    UPLOADING,
    DONE,
    FAILED,
    NEED_PUSH
}
