/*
 * Holds one automation rule as an immutable value: an id, a name, an enabled flag, a trigger type
 * with its parameter map, an action type with its parameter map, a cooldown, a creation time and a
 * list of logs. The mask constructor fills any field whose bit is clear with a default, while the
 * plain constructor stores what it is given. copy$default derives a new rule from an existing one
 * and always keeps its id and creation time. equals, hashCode and toString all cover the same ten
 * fields, and childSerializers has entries only in the slots of the two maps and the list.
 */
package unnamed;

import com.garmevel.core.scheduler.AutomationRuleSerializer;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Serializable(with = AutomationRuleSerializer.class)
public final class AutomationRule {
    public static final AutomationRuleCompanion Companion = new AutomationRuleCompanion();
    /**
     * Short identifier; when the mask constructor is not given one, it is the first 8 characters
     * of a random UUID.
     */
    public final String id;
    public final String name;
    public final boolean enabled;
    public final String triggerType;
    public final Map triggerParams;
    public final String actionType;
    public final Map params;
    /**
     * Defaults to 60000 ms, one minute, when not supplied.
     */
    public final long cooldownMs;
    /**
     * Epoch milliseconds taken from System.currentTimeMillis when not supplied.
     */
    public final long createdAt;
    public final List logs;

    /**
     * Builds a changed copy. A set mask bit keeps the rule's own value for that field and a clear
     * bit takes the argument, which is the reverse of the mask constructor. Bits 1 (id) and 256
     * (createdAt) have no argument, so both are always copied. Example: mask 6 keeps name and
     * enabled and takes the trigger, action, params, cooldown and logs from the arguments.
     */
    public static AutomationRule copy$default(AutomationRule rule,
                                              String name,
                                              boolean enabled,
                                              String triggerType,
                                              Map triggerParams,
                                              String actionType,
                                              Map params,
                                              long cooldownMs,
                                              List logs,
                                              int mask) {
        String newId = rule.id;
        String newName = (mask & 2) != 0 ? rule.name : name;
        boolean newEnabled = (mask & 4) != 0 ? rule.enabled : enabled;
        String newTriggerType = (mask & 8) != 0 ? rule.triggerType : triggerType;
        Map newTriggerParams = (mask & 16) != 0 ? rule.triggerParams : triggerParams;
        String newActionType = (mask & 32) != 0 ? rule.actionType : actionType;
        Map newParams = (mask & 64) != 0 ? rule.params : params;
        long newCooldownMs = (mask & 128) != 0 ? rule.cooldownMs : cooldownMs;
        long newCreatedAt = rule.createdAt;
        List newLogs = (mask & 512) != 0 ? rule.logs : logs;
        // getClass on a null reference throws NullPointerException. So a null string, map or list
        // that reaches the copy, such as a null name passed with bit 2 clear, fails here before
        // any rule is built.
        newId.getClass();
        newName.getClass();
        newTriggerType.getClass();
        newTriggerParams.getClass();
        newActionType.getClass();
        newParams.getClass();
        newLogs.getClass();
        return new AutomationRule(newId,
                                  newName,
                                  newEnabled,
                                  newTriggerType,
                                  newTriggerParams,
                                  newActionType,
                                  newParams,
                                  newCooldownMs,
                                  newCreatedAt,
                                  newLogs);
    }

    /**
     * Indexed in field declaration order. Only slots 4, 6 and 9, which match triggerParams, params
     * and logs, hold a value. Each is built once on first use under PUBLICATION mode, where racing
     * threads may each compute it but all see the first stored result.
     */
    public static final Lazy[] childSerializers = new Lazy[]{null,
                                                                       null,
                                                                       null,
                                                                       null,
                                                                       LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
                                                                                              new Int15Box(3)),
                                                                       null,
                                                                       LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
                                                                                              new Int15Box(4)),
                                                                       null,
                                                                       null,
                                                                       LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
                                                                                              new Int15Box(5))};

    // Each bit of the mask marks a field that was supplied; missing ones take their defaults.
    public AutomationRule(int mask,
                          String id,
                          String name,
                          boolean enabled,
                          String triggerType,
                          Map triggerParams,
                          String actionType,
                          Map params,
                          long cooldownMs,
                          long createdAt,
                          List logs) {
        // UUID.toString gives the 8-4-4-4-12 hex form, so taking 8 characters keeps only the first
        // hex group, before the first hyphen.
        if ((mask & 1) == 0) {
            String uuid = UUID.randomUUID().toString();
            uuid.getClass();
            id = StringsKt.take(uuid, 8);
        }
        // When bit 1 is set, the id argument is stored as given.
        this.id = id;
        if ((mask & 2) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }
        if ((mask & 4) == 0) {
            this.enabled = true;
        } else {
            this.enabled = enabled;
        }
        // Example: mask 3 supplies only id and name. The rule then comes out enabled, with trigger
        // "traffic_total_reached", action "data_toggle", empty maps and logs, a 60000 ms cooldown
        // and the current time as createdAt.
        if ((mask & 8) == 0) {
            this.triggerType = "traffic_total_reached";
        } else {
            this.triggerType = triggerType;
        }
        if ((mask & 16) == 0) {
            this.triggerParams = MapsKt.emptyMap();
        } else {
            this.triggerParams = triggerParams;
        }
        if ((mask & 32) == 0) {
            this.actionType = "data_toggle";
        } else {
            this.actionType = actionType;
        }
        if ((mask & 64) == 0) {
            this.params = MapsKt.emptyMap();
        } else {
            this.params = params;
        }
        if ((mask & 128) == 0) {
            this.cooldownMs = 60000L;
        } else {
            this.cooldownMs = cooldownMs;
        }
        // The clock is read during construction, so two rules built without bit 256 can get
        // different createdAt values and would then be unequal under equals.
        if ((mask & 256) == 0) {
            this.createdAt = System.currentTimeMillis();
        } else {
            this.createdAt = createdAt;
        }
        if ((mask & 512) == 0) {
            this.logs = CollectionsKt.emptyList();
        } else {
            this.logs = logs;
        }
    }

    /**
     * Stores every argument without defaults. Only the two maps and the log list are checked for
     * null, and each throws NullPointerException through getClass.
     */
    public AutomationRule(String id,
                          String name,
                          boolean enabled,
                          String triggerType,
                          Map triggerParams,
                          String actionType,
                          Map params,
                          long cooldownMs,
                          long createdAt,
                          List logs) {
        triggerParams.getClass();
        params.getClass();
        logs.getClass();
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.triggerType = triggerType;
        this.triggerParams = triggerParams;
        this.actionType = actionType;
        this.params = params;
        this.cooldownMs = cooldownMs;
        this.createdAt = createdAt;
        this.logs = logs;
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares fields in declaration order and returns false at the first difference.
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so maps and
        // lists match by content.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AutomationRule)) {
            return false;
        }
        AutomationRule other = (AutomationRule) obj;
        if (!Intrinsics.areEqual(this.id, other.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (this.enabled != other.enabled) {
            return false;
        }
        if (!Intrinsics.areEqual(this.triggerType, other.triggerType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.triggerParams, other.triggerParams)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.actionType, other.actionType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.params, other.params)) {
            return false;
        }
        if (this.cooldownMs != other.cooldownMs) {
            return false;
        }
        if (this.createdAt != other.createdAt) {
            return false;
        }
        return Intrinsics.areEqual(this.logs, other.logs);
    }

    @Override
    public final int hashCode() {
        // Mixes the same ten fields that equals compares, in the same order, with 31 as the
        // multiplier between steps, so rules equal under equals hash alike. id.hashCode throws if
        // the id is null.
        int nameHash = TextHelpers.combineHash(this.id.hashCode() * 31, 31, this.name);
        int triggerTypeHash = TextHelpers.combineHash(TextHelpers.combineBoolHash(this.enabled,
                                                                              nameHash,
                                                                              31), 31, this.triggerType);
        int triggerParamsHash = (triggerTypeHash + this.triggerParams.hashCode()) * 31;
        int actionTypeHash = TextHelpers.combineHash(triggerParamsHash, 31, this.actionType);
        // The log list's hash is added last, without a further multiply.
        return this.logs.hashCode() + ((((actionTypeHash + this.params.hashCode()) * 31
                                          + Long.hashCode(this.cooldownMs)) * 31
                                          + Long.hashCode(this.createdAt)) * 31);
    }

    @Override
    public final String toString() {
        // Produces AutomationRule(id=…, name=…, …, logs=…) with the fields in declaration order;
        // the maps and the list print through their own toString.
        StringBuilder builder = TextHelpers.builderFromFive("AutomationRule(id=",
                                                          this.id,
                                                          ", name=",
                                                          this.name,
                                                          ", enabled=");
        builder.append(this.enabled);
        builder.append(", triggerType=");
        builder.append(this.triggerType);
        builder.append(", triggerParams=");
        builder.append(this.triggerParams);
        builder.append(", actionType=");
        builder.append(this.actionType);
        builder.append(", params=");
        builder.append(this.params);
        builder.append(", cooldownMs=");
        builder.append(this.cooldownMs);
        builder.append(", createdAt=");
        builder.append(this.createdAt);
        builder.append(", logs=");
        builder.append(this.logs);
        builder.append(")");
        return builder.toString();
    }
}
