/*
 * Holds an immutable update status: install state, progress, message, versions, APK path and the
 * time the record was stamped. A flag-driven constructor fills in defaults and stamps the current
 * time, and copy derives a new status from an existing one. equals, hashCode and toString cover
 * all seven fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateStatus2 {
    public final InstallState state;

    public final int progress;

    public final String message;

    public final String currentVersion;

    public final String latestVersion;

    public final String apkPath;

    public final long stateSince;

    // Each set bit in flags replaces the matching argument with its default
    public UpdateStatus2(InstallState state, int progress, String message, String currentVersion, String latestVersion, String apkPath, int flags) {
        // Bit 1 gives IDLE, bit 2 progress 0, bit 4 an empty message, bit 16 a null latestVersion
        // and bit 32 a null apkPath. Bit 8 is never read, so currentVersion always comes from the
        // argument. For example, flags 6 keeps the state and paths but zeroes progress and empties
        // the message. stateSince is set to the current time.
        this((flags & 1) != 0 ? InstallState.IDLE : state,
                (flags & 2) != 0 ? 0 : progress,
                (flags & 4) != 0 ? "" : message,
                currentVersion,
                (flags & 16) != 0 ? null : latestVersion,
                (flags & 32) != 0 ? null : apkPath,
                System.currentTimeMillis());
    }

    // Each set bit in mask keeps the status' own value instead of the argument
    public static UpdateStatus2 copy(UpdateStatus2 status, InstallState state, int progress, String message, String apkPath, int mask) {
        // Bits 2, 4 and 32 keep progress, message and apkPath. state always comes from the
        // argument, while currentVersion, latestVersion and stateSince are always copied, so
        // stateSince stays unchanged even when the state changes. For example, mask 36 keeps
        // message and apkPath and takes the given progress.
        if ((mask & 2) != 0) {
            progress = status.progress;
        }
        int newProgress = progress;
        if ((mask & 4) != 0) {
            message = status.message;
        }
        String newMessage = message;
        String currentVersion = status.currentVersion;
        String latestVersion = status.latestVersion;
        String newApkPath = (mask & 32) != 0 ? status.apkPath : apkPath;
        long stateSince = status.stateSince;
        status.getClass();
        // With bit 4 clear, a null message argument throws NullPointerException here.
        newMessage.getClass();
        currentVersion.getClass();
        return new UpdateStatus2(state, newProgress, newMessage, currentVersion, latestVersion, newApkPath, stateSince);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateStatus2)) {
            return false;
        }
        UpdateStatus2 other = (UpdateStatus2) obj;
        if (this.state != other.state) {
            return false;
        }
        if (this.progress != other.progress) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, other.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.currentVersion, other.currentVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.latestVersion, other.latestVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkPath, other.apkPath)) {
            return false;
        }
        // stateSince is compared too, so two otherwise equal statuses stamped at different
        // milliseconds are unequal.
        return this.stateSince == other.stateSince;
    }

    @Override
    public final int hashCode() {
        int fourthHash = TextHelpers.combineHash(TextHelpers.combineHash((this.state.hashCode() * 31 + Integer.hashCode(this.progress)) * 31, 31, this.message), 31, this.currentVersion);
        String str = this.latestVersion;
        int firstHash;
        // A null latestVersion or apkPath contributes 0 to the hash.
        if (str == null) {
            firstHash = 0;
        } else {
            firstHash = str.hashCode();
        }
        int secondHash = (firstHash + fourthHash) * 31;
        String str2 = this.apkPath;
        int lastHash;
        if (str2 == null) {
            lastHash = 0;
        } else {
            lastHash = str2.hashCode();
        }
        return Long.hashCode(this.stateSince) + ((lastHash + secondHash) * 31);
    }

    @Override
    public final String toString() {
        // The label reads UpdateStatus, not the class name.
        StringBuilder sb = new StringBuilder("UpdateStatus(state=");
        sb.append(this.state);
        sb.append(", progress=");
        sb.append(this.progress);
        sb.append(", message=");
        TextHelpers.appendFour(sb, this.message, ", currentVersion=", this.currentVersion, ", latestVersion=");
        TextHelpers.appendFour(sb, this.latestVersion, ", apkPath=", this.apkPath, ", stateSince=");
        return TextHelpers.appendLong(sb, ")", this.stateSince);
    }

    public UpdateStatus2(InstallState state, int progress, String message, String currentVersion, String latestVersion, String apkPath, long stateSince) {
        // state, message and currentVersion must be non-null or NullPointerException is thrown;
        // latestVersion and apkPath may be null.
        state.getClass();
        message.getClass();
        currentVersion.getClass();
        this.state = state;
        this.progress = progress;
        this.message = message;
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
        this.apkPath = apkPath;
        this.stateSince = stateSince;
    }
}
