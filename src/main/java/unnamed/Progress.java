/*
 * Immutable value holding done, total and failed counts, a running flag, a current name, and start
 * and update timestamps. equals and hashCode cover all seven fields, so two snapshots match only
 * when every value does. toJson renders the same fields as a JSON object with snake_case keys, and
 * toString gives a readable form. copyNotRunning derives a snapshot that differs only in having
 * running set to false.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Progress {
    public final int done;
    public final int total;
    public final int failed;
    public final boolean running;
    public final String currentName;
    public final long startedAt;
    public final long updatedAt;

    // Bit 0x20 of the mask resets startedAt to 0, bit 0x40 resets updatedAt to 0; the name is always empty.
    public Progress(int done, int total, int failed, boolean running, long startedAt, long updatedAt, int defaultsMask) {
        this(done, total, failed, running, "", (defaultsMask & 0x20) != 0 ? 0L : startedAt,
            (defaultsMask & 0x40) != 0 ? 0L : updatedAt);
    }

    public Progress(int done, int total, int failed, boolean running, String currentName, long startedAt, long updatedAt) {
        this.done = done;
        this.total = total;
        this.failed = failed;
        this.running = running;
        this.currentName = currentName;
        this.startedAt = startedAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Builds a new instance rather than changing the source, and keeps every other field as it is.
     */
    public static Progress copyNotRunning(Progress source) {
        return new Progress(
            source.done,
            source.total,
            source.failed,
            false,
            source.currentName,
            source.startedAt,
            source.updatedAt
        );
    }

    public final String toJson() {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslashes just added for quotes. Example: the name a"b becomes a\"b inside the quoted
        // value.
        String safeName = StringsKt.replace(StringsKt.replace(this.currentName, "\\", "\\\\", false), "\"", "\\\"", false);
        StringBuilder result = new StringBuilder("{\"done\":").append(this.done).append(",\"total\":").append(this.total).append(",\"failed\":");
        result.append(this.failed).append(",\"running\":").append(this.running)
        .append(",\"current_name\":\"").append(safeName).append("\",\"started_at\":").append(this.startedAt);
        // Appends the last key, the updatedAt value and the closing brace.
        return TextHelpers.appendStringLongString(result, ",\"updated_at\":", this.updatedAt, "}");
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Progress)) return false;
        Progress rhs = (Progress) other;
        if (this.done != rhs.done) {
            return false;
        }
        if (this.total != rhs.total) {
            return false;
        }
        if (this.failed != rhs.failed) {
            return false;
        }
        if (this.running != rhs.running) {
            return false;
        }
        // Intrinsics.areEqual compares with equals and treats two nulls as equal.
        if (!Intrinsics.areEqual(this.currentName, rhs.currentName)) {
            return false;
        }
        if (this.startedAt != rhs.startedAt) {
            return false;
        }
        return this.updatedAt == rhs.updatedAt;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals with multiplier 31, so equal instances
        // produce equal hashes.
        int result = Integer.hashCode(this.done);
        result *= 31;
        int i = (result + Integer.hashCode(this.total)) * 31;
        i = (i + Integer.hashCode(this.failed)) * 31;
        i = TextHelpers.combineHash(TextHelpers.combineBoolHash(this.running, i, 31), 31, this.currentName);
        i = (i + Long.hashCode(this.startedAt)) * 31;
        return Long.hashCode(this.updatedAt) + i;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Progress(done=").append(this.done).append(", total=").append(this.total).append(", failed=");
        sb.append(this.failed).append(", running=").append(this.running)
        .append(", currentName=").append(this.currentName).append(", startedAt=")
        .append(this.startedAt);
        return TextHelpers.appendStringLongString(sb, ", updatedAt=", this.updatedAt, ")");
    }
}
