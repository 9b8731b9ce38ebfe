/*
 * Failure result that never reports acceptance. It is equal to another Rejection exactly when the
 * reason texts match, and a null reason makes equals and hashCode throw.
 */
package unnamed;

/**
 * A rejected result carrying a human-readable [reason].
 */
public final class Rejection implements ApplicationFailure {

    public final String reason;

    public Rejection(String str) {
        this.reason = str;
    }

    @Override
    public boolean isAccepted() {
        return false;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Rejection)) return false;
        Rejection that = (Rejection) other;
        return this.reason.equals(that.reason);
    }

    public int hashCode() {
        return this.reason.hashCode();
    }

    public String toString() {
        // The text says "Rejected", not the class name.
        return "Rejected(reason=" + this.reason + ")";
    }
}
