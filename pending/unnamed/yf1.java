/*
 * An immutable key-value pair implementing Map.Entry, with value equality, a null-tolerant hash
 * and a setValue that always throws.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

public final class yf1 implements Map.Entry, m71 {
    public final Object e;
    public final Object f;

    public yf1(Object key, Object value) {
        this.e = key;
        this.f = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality requires the other object to be a yf1 too, so it never equals another Map.Entry
        // type holding the same key and value.
        if (!(o instanceof yf1)) {
            return false;
        }
        yf1 other = (yf1) o;
        if (!Intrinsics.areEqual(e, other.e)) {
            return false;
        }
        if (!Intrinsics.areEqual(f, other.f)) {
            return false;
        }
        return true;
    }

    @Override
    public final Object getKey() {
        return e;
    }

    @Override
    public final Object getValue() {
        return f;
    }

    @Override
    public final int hashCode() {
        Object e = this.e;
        // A null key or value counts as 0; for example key hash 2 and value hash 5 give 2*31+5 =
        // 67.
        int i = (e == null ? 0 : e.hashCode()) * 31;
        Object f = this.f;
        return i + (f != null ? f.hashCode() : 0);
    }

    @Override
    public final Object setValue(Object newValue) {
        // Entries are read-only, so every setValue call throws.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final String toString() {
        return "MapEntry(key=" + e + ", value=" + f + ")";
    }
}
