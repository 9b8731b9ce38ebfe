/*
 * Holds a list of app entries, each a map, together with the time the list was captured. It
 * filters the list by the isSystem flag and gives value equality over both fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppListCacheEntry {
    public final List all;

    public final long timestampMs;

    public AppListCacheEntry(List all, long timestampMs) {
        this.all = all;
        this.timestampMs = timestampMs;
    }

    // "system" and "user" filter on the isSystem flag; any other source returns all entries
    public final List filterBySource(String source) {
        // A null source throws NullPointerException here.
        source.getClass();
        if (source.equals("system")) {
            List filteredMaps = new ArrayList();
            for (Object obj : all) {
                // areEqual against true keeps only Boolean true, so an entry whose isSystem is
                // missing or null lands in neither the system list nor the user list. Each element
                // must be a Map, or the cast throws.
                if (Intrinsics.areEqual(((Map) obj).get("isSystem"), true)) {
                    filteredMaps.add(obj);
                }
            }
            return filteredMaps;
        } else if (source.equals("user")) {
            List filteredMaps = new ArrayList();
            for (Object obj : all) {
                if (Intrinsics.areEqual(((Map) obj).get("isSystem"), false)) {
                    filteredMaps.add(obj);
                }
            }
            return filteredMaps;
        } else {
            // The entry's own list is returned, not a copy, so changes to the result alter the
            // cached entry.
            List<Map> filteredMaps = all;
            return filteredMaps;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AppListCacheEntry) {
                AppListCacheEntry entry = (AppListCacheEntry)obj;
                if (this.all.equals(entry.all)) {
                    return this.timestampMs == entry.timestampMs;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: both fields feed the hash, with the list's hash weighted by 31.
        return Long.hashCode(this.timestampMs) + this.all.hashCode() * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AppListCacheEntry(all=");
        sb.append(this.all);
        sb.append(", timestampMs=");
        sb.append(this.timestampMs);
        sb.append(")");
        return sb.toString();
    }
}
