package unnamed;

public final class SendOutcome {

    public final SendStatus verdict;
    public final String detail;

    public SendOutcome(SendStatus sendStatus, String str) {
        this.verdict = sendStatus;
        this.detail = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SendOutcome)) return false;
        SendOutcome that = (SendOutcome) obj;
        // The status is compared by identity. The detail is only dereferenced when the statuses
        // match.
        return this.verdict == that.verdict && this.detail.equals(that.detail);
    }

    public final int hashCode() {
        // hash = 31 * verdict hash + detail hash, so equal outcomes hash alike. A null detail
        // throws here.
        return this.detail.hashCode() + (this.verdict.hashCode() * 31);
    }

    public final String toString() {
        return "SendOutcome(verdict=" + this.verdict + ", detail=" + this.detail + ")";
    }
}
