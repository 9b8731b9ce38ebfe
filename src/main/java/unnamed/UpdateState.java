package unnamed;

/** The states of a web front-end update (UpdateStatus). */
public enum UpdateState {
    IDLE,
    DOWNLOADING,
    DONE,
    FAILED
}
