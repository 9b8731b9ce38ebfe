/*
 * Wraps an insertion-ordered map from String keys to EntryValue objects. Iteration yields only the
 * values, in insertion order, and equality compares the two maps entry by entry.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EntryMap implements Iterable {

    /**
     * LinkedHashMap keeps insertion order, which is the order iterator and toString follow.
     */
    public final LinkedHashMap entries = new LinkedHashMap();

    @Override
    public final boolean equals(Object obj) {
        boolean z;
        if (this != obj) {
            // Requires the exact class; because EntryMap is final, this matches an instanceof
            // test.
            if (obj != null && EntryMap.class == obj.getClass()) {
                LinkedHashMap otherEntries = ((EntryMap) obj).entries;
                LinkedHashMap ownEntries = entries;
                // Equal sizes plus every own key mapping to an equal value in the other map means
                // the key sets also match; a key missing from the other map gives null from get
                // and fails the comparison.
                if (ownEntries.size() == otherEntries.size()) {
                    for (Object item : ownEntries.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        String key = (String) entry.getKey();
                        EntryValue value = (EntryValue) entry.getValue();
                        EntryValue otherValue = (EntryValue) otherEntries.get(key);
                        // Own values must be non-null; a null value throws here instead of
                        // comparing.
                        value.getClass();
                        if (value != otherValue) {
                            if (otherValue == null) {
                                z = false;
                            } else {
                                z = value.equals(otherValue);
                            }
                            if (!z) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Delegates to the map's hash so that equal maps, which equals accepts, give equal hashes.
        return entries.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return entries.values().iterator();
    }

    @Override
    public final String toString() {
        return entries.toString();
    }
}
