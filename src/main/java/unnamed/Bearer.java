/*
 * Immutable value for a bearer's cid, qci, and downlink and uplink rates; equality, hashing and
 * text all cover these four fields.
 */
package unnamed;

public final class Bearer {
    public final int cid;
    public final long downlinkKbps;
    public final int qci;
    public final long uplinkKbps;

    public Bearer(int cid, int qci, long downlinkKbps, long uplinkKbps) {
        this.cid = cid;
        this.qci = qci;
        this.downlinkKbps = downlinkKbps;
        this.uplinkKbps = uplinkKbps;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Bearer)) {
            return false;
        }
        Bearer bearer = (Bearer) obj;
        if (this.cid != bearer.cid) {
            return false;
        }
        if (this.qci != bearer.qci) {
            return false;
        }
        if (this.downlinkKbps != bearer.downlinkKbps) {
            return false;
        }
        return this.uplinkKbps == bearer.uplinkKbps;
    }

    @Override
    public final int hashCode() {
        // Folds cid, qci, downlink and uplink in that order with multiplier 31, so bearers that
        // are equal hash equally; for example cid 1, qci 9 and zero rates give (1*31+9)*31 = 1240.
        return Long.hashCode(this.uplinkKbps) + ((Integer.hashCode(this.cid) * 31 + Integer.hashCode(this.qci)) * 31 + Long.hashCode(this.downlinkKbps)) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Bearer(cid=").append(this.cid).append(", qci=").append(this.qci).append(", downlinkKbps=");
        builder.append(this.downlinkKbps);
        builder.append(", uplinkKbps=");
        builder.append(this.uplinkKbps);
        builder.append(")");
        return builder.toString();
    }
}
