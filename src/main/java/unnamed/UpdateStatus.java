/*
 * Immutable snapshot of an update's state, progress, message, current version and latest version,
 * with value-based equals, hashCode and toString. New snapshots come from the full constructor,
 * from the two-argument constructor that fills in defaults, or from copyWith, which replaces state
 * and message and keeps the rest.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateStatus {
    public final UpdateState state;
    public final int progress;
    public final String message;
    public final String currentVersion;
    public final String latestVersion;

    // Bit 1 of defaults selects the idle state, bit 4 an empty message.
    public UpdateStatus(String currentVersion, int defaults) {
        // Progress is always 0 and latestVersion is null. With bit 1 clear the state is
        // DOWNLOADING, and with bit 4 clear a fixed checking message is used. For example,
        // defaults 5 gives IDLE and an empty message, and defaults 0 gives DOWNLOADING and the
        // fixed message.
        this((defaults & 1) != 0 ? UpdateState.IDLE : UpdateState.DOWNLOADING, 0,
                (defaults & 4) != 0 ? "" : "\u6b63\u5728\u68c0\u67e5 Web \u66f4\u65b0\u6e90...", currentVersion, null);
    }

    public static UpdateStatus copyWith(UpdateStatus status, UpdateState state, String message) {
        int progress = status.progress;
        String currentVersion = status.currentVersion;
        String latestVersion = status.latestVersion;
        // Progress and both versions are carried over unchanged.
        return new UpdateStatus(state, progress, message, currentVersion, latestVersion);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateStatus)) {
            return false;
        }
        UpdateStatus updateStatus = (UpdateStatus) obj;
        // state is compared by reference; the strings are compared null-safely with
        // Intrinsics.areEqual.
        if (this.state != updateStatus.state) {
            return false;
        }
        if (this.progress != updateStatus.progress) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, updateStatus.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.currentVersion, updateStatus.currentVersion)) {
            return false;
        }
        return Intrinsics.areEqual(this.latestVersion, updateStatus.latestVersion);
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with a multiplier of 31, and null versions add 0, so snapshots
        // that are equal under equals hash alike.
        int stateHash = this.state.hashCode() * 31;
        int hash = TextHelpers.combineHash((stateHash + Integer.hashCode(this.progress)) * 31, 31, this.message);
        int withCurrent = (hash + (this.currentVersion == null ? 0 : this.currentVersion.hashCode())) * 31;
        return withCurrent + (this.latestVersion != null ? this.latestVersion.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("UpdateStatus(state=");
        sb.append(this.state);
        sb.append(", progress=");
        sb.append(this.progress);
        sb.append(", message=");
        // appendFour receives, in this order, the message, the currentVersion label,
        // currentVersion and the latestVersion label, so the latest version is appended last.
        TextHelpers.appendFour(sb, this.message, ", currentVersion=", this.currentVersion, ", latestVersion=");
        return sb.append(this.latestVersion).append(")").toString();
    }

    public UpdateStatus(UpdateState state, int progress, String message, String currentVersion, String latestVersion) {
        this.state = state;
        this.progress = progress;
        this.message = message;
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
    }
}
