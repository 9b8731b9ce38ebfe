/*
 * Wraps one DeviceRecord as a blocked-state value. Equality, hash code and text all come from that
 * record, so two instances that hold equal records count as equal.
 */
package unnamed;

public final class BlockedDevice extends FailCounterKt {
    public final DeviceRecord device;

    public BlockedDevice(DeviceRecord deviceRecord) {
        this.device = deviceRecord;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof BlockedDevice) && this.device.equals(((BlockedDevice) obj).device);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.device.hashCode();
    }

    @Override
    public final String toString() {
        return "Blocked(device=" + this.device + ")";
    }
}
