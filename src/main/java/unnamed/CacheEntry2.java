/*
 * Immutable cache record of a JSON payload plus timestamp, ttlMs and sizeBytes values; equality,
 * hashing and the text form all cover the four fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElement;

public final class CacheEntry2 {
    public final JsonElement data;
    public final long timestamp;
    public final long ttlMs;
    public final int sizeBytes;

    public CacheEntry2(JsonElement jsonElement, long timestamp, long ttlMs, int sizeBytes) {
        // A null payload fails here with a NullPointerException from getClass; the numeric fields
        // are stored without checks.
        jsonElement.getClass();
        this.data = jsonElement;
        this.timestamp = timestamp;
        this.ttlMs = ttlMs;
        this.sizeBytes = sizeBytes;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CacheEntry2)) {
            return false;
        }
        CacheEntry2 other = (CacheEntry2)object;
        if (!Intrinsics.areEqual(this.data, other.data)) {
            return false;
        }
        if (this.timestamp != other.timestamp) {
            return false;
        }
        if (this.ttlMs != other.ttlMs) {
            return false;
        }
        return this.sizeBytes == other.sizeBytes;
    }

    @Override
    public final int hashCode() {
        // Folds data, timestamp, ttlMs and sizeBytes in that order with multiplier 31: data hash
        // 1, timestamp 0, ttl 0 and size 5 give ((1*31+0)*31+0)*31+5 = 29796.
        return Integer.hashCode(this.sizeBytes) + ((this.data.hashCode() * 31 + Long.hashCode(this.timestamp)) * 31 + Long.hashCode(this.ttlMs)) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("CacheEntry(data=");
        stringBuilder.append(this.data);
        stringBuilder.append(", timestamp=");
        stringBuilder.append(this.timestamp);
        stringBuilder.append(", ttlMs=").append(this.ttlMs).append(", sizeBytes=");
        // The text starts with CacheEntry rather than the class name.
        return TextHelpers.appendIntString(stringBuilder, this.sizeBytes, ")");
    }
}
