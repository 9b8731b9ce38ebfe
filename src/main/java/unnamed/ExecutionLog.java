/*
 * Serializable record of one task execution: a short id, the task id, a timestamp, a success flag
 * and the output text. The three-argument constructor generates the id and timestamp itself. The
 * bit-mask constructor applies the same defaults to absent fields and rejects input that lacks a
 * required one. equals, hashCode and toString all cover the same five fields.
 */
package unnamed;

import com.garmevel.core.scheduler.ExecutionLogSerializer;

import java.util.UUID;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable(with = ExecutionLogSerializer.class)
public final class ExecutionLog {
    public static final ExecutionLogCompanion Companion = new ExecutionLogCompanion();

    public final String id;
    public final String taskId;
    public final long timestamp;
    public final boolean success;
    public final String output;

    // Deserialization constructor; the bits of seen tell which fields were present.
    public ExecutionLog(int seen, String id, String taskId, long timestamp, boolean success, String output) {
        // Mask 10 is bits 2 and 8, taskId and success, which are required; seen 11 passes, while
        // seen 3 lacks success and throws a missing-field exception.
        if (10 != (seen & 10)) {
            ExecutionLogSerializer executionLog$$serializer = ExecutionLogSerializer.INSTANCE;
            executionLog$$serializer.getClass();
            PluginExceptionsKt.throwMissingFieldException(seen, 10, executionLog$$serializer.getDescriptor());
            throw null;
        }
        if ((seen & 1) == 0) {
            String uuid = UUID.randomUUID().toString();
            uuid.getClass();
            // A missing id becomes the first 8 characters of a random UUID string, which is its
            // first hex group.
            id = StringsKt.take(uuid, 8);
        }
        this.id = id;
        this.taskId = taskId;
        // An absent timestamp defaults to the current time in milliseconds and an absent output to
        // an empty string; success needs no default because it is required.
        if ((seen & 4) == 0) {
            this.timestamp = System.currentTimeMillis();
        } else {
            this.timestamp = timestamp;
        }
        this.success = success;
        if ((seen & 16) == 0) {
            this.output = "";
        } else {
            this.output = output;
        }
    }

    public ExecutionLog(String taskId, boolean success, String output) {
        String uuid = UUID.randomUUID().toString();
        uuid.getClass();
        String id = StringsKt.take(uuid, 8);
        long currentTimeMillis = System.currentTimeMillis();
        // taskId and output must be non-null; these checks throw before any field is assigned.
        taskId.getClass();
        output.getClass();
        this.id = id;
        this.taskId = taskId;
        this.timestamp = currentTimeMillis;
        this.success = success;
        this.output = output;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExecutionLog)) {
            return false;
        }
        ExecutionLog executionLog = (ExecutionLog) other;
        if (!Intrinsics.areEqual(this.id, executionLog.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.taskId, executionLog.taskId)) {
            return false;
        }
        if (this.timestamp != executionLog.timestamp) {
            return false;
        }
        if (this.success != executionLog.success) {
            return false;
        }
        return Intrinsics.areEqual(this.output, executionLog.output);
    }

    @Override
    public final int hashCode() {
        // Combines id, taskId, timestamp, success and output in that order with multiplier 31,
        // matching the fields that equals compares.
        return this.output.hashCode() + (Boolean.hashCode(this.success) + (Long.hashCode(this.timestamp) + (this.taskId.hashCode() + this.id.hashCode() * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return new StringBuilder("ExecutionLog(id=").append(this.id).append(", taskId=").append(this.taskId).append(", timestamp=").append(this.timestamp).append(", success=")
                .append(this.success).append(", output=").append(this.output).append(")").toString();
    }
}
