/*
 * A single comparator whose sortKey selects one of several orderings. Each ordering casts both
 * arguments to the type it expects, so mixing types throws ClassCastException. Several orderings
 * sort descending by comparing right against left.
 */
package unnamed;

import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;
import java.io.File;
import java.util.Comparator;
import java.util.Map;

public final class SortComparator implements Comparator {

    public final int sortKey;

    public SortComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (sortKey) {
            case 0:
                TimedItem item = (TimedItem) left;
                // Right minus left puts higher scores first: for scores 3 and 7 this gives 7 - 3 =
                // 4, so 7 sorts before 3.
                return ((TimedItem) right).getScore() - item.getScore();
            case 1:
                return ComparisonsKt.compareValues(((RangeInfo) left).start, ((RangeInfo) right).start);
            case 2:
                // The arguments are swapped, so higher priority sorts first.
                return ComparisonsKt.compareValues(((PushJob) right).priority, ((PushJob) left).priority);
            case 3:
                Object rightValue = ((Map) right).get("age_ms");
                // getClass() throws NullPointerException when age_ms is absent or null, before the
                // cast is reached.
                rightValue.getClass();
                Long rightLong = (Long) rightValue;
                Object leftValue = ((Map) left).get("age_ms");
                leftValue.getClass();
                // Comparing right to left puts larger age_ms values first.
                return ComparisonsKt.compareValues(rightLong, (Long) leftValue);
            case 4:
                // Keys 4 and 5 both order map entries by ascending Integer key.
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) left).getKey(), (Integer) ((Map.Entry) right).getKey());
            case 5:
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) left).getKey(), (Integer) ((Map.Entry) right).getKey());
            case 6:
                rightValue = ((Map) right).get("latestTimestamp");
                rightValue.getClass();
                rightLong = (Long) rightValue;
                leftValue = ((Map) left).get("latestTimestamp");
                leftValue.getClass();
                // Larger latestTimestamp values sort first, with the same null check as key 3.
                return ComparisonsKt.compareValues(rightLong, (Long) leftValue);
            case 7:
                // The newest timestamp sorts first.
                return ComparisonsKt.compareValues(((ListingRecord) right).timestamp, ((ListingRecord) left).timestamp);
            case 8:
                return ComparisonsKt.compareValues(((ListingRecord) left).name, ((ListingRecord) right).name);
            case 9:
                // Sensors are ordered by the number following the "thermal_zone" prefix, missing numbers count as 0
                Integer leftZone = StringsKt.toIntOrNull(StringsKt.removePrefix(((ThermalSensor) left).name, "thermal_zone"));
                // For example, thermal_zone12 yields 12, while a name without the prefix stays
                // unchanged, fails to parse and becomes 0.
                Integer leftNumber = leftZone != null ? leftZone.intValue() : 0;
                Integer rightZone = StringsKt.toIntOrNull(StringsKt.removePrefix(((ThermalSensor) right).name, "thermal_zone"));
                return ComparisonsKt.compareValues(leftNumber, rightZone != null ? rightZone.intValue() : 0);
            case 10:
                return ComparisonsKt.compareValues(((CpuStat) left).index, ((CpuStat) right).index);
            case 11:
                return ComparisonsKt.compareValues(((DiskStat) left).id, ((DiskStat) right).id);
            case 12:
                return ComparisonsKt.compareValues(((TaskEntry) left).sequence, ((TaskEntry) right).sequence);
            case 13:
                // File names are compared as strings, so file10 sorts before file9.
                return ComparisonsKt.compareValues(((File) left).getName(), ((File) right).getName());
            default:
                // Any other sortKey, including negative ones, orders files by ascending
                // last-modified time.
                return ComparisonsKt.compareValues(((File) left).lastModified(), ((File) right).lastModified());
        }
    }
}
