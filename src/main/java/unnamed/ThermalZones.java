package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * The thermal zones under /sys/class/thermal.
 */
public final class ThermalZones {

    /** Zones by the number after "thermal_zone" ("thermal_zone12" gives 12), a missing number counting as 0 (SortComparator's key 9). */
    public static final Comparator<ThermalSensor> BY_ZONE_NUMBER = Comparator.comparingInt(
            sensor -> { Integer n = StringsKt.toIntOrNull(StringsKt.removePrefix(sensor.name, "thermal_zone")); return n != null ? n : 0; });

    /**
     * Never throws. Each failure returns a message with the empty list, and success returns
     * a null message. Only entries whose names start with "thermal_zone" are kept, and they are
     * sorted before being read.
     */
    public static ThermalScanResult readThermalZones(String str) {
        ThermalScanResult scanResult;
        List empty = CollectionsKt.emptyList();
        try {
            File file = new File(str);
            if (!file.exists()) {
                return new ThermalScanResult(str + " 不存在（本机型无 thermal 子系统，或被 SELinux 挡在目录层）", empty);
            }
            File[] files = file.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (files != null) {
                ArrayList arrayList = new ArrayList();
                for (File file2 : files) {
                    String name = file2.getName();
                    name.getClass();
                    if (StringsKt.startsWith(name, "thermal_zone", false)) {
                        arrayList.add(file2);
                    }
                }
                if (arrayList.isEmpty()) {
                    return new ThermalScanResult(str + " 存在但其下没有 thermal_zone* 节点", empty);
                }
                List sorted = CollectionsKt.sortedWith(arrayList, Comparator.comparing(File::getName));
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
                Iterator it = sorted.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        scanResult = new ThermalScanResult(null, arrayList2);
                        break;
                    }
                    File file3 = (File) it.next();
                    file3.getClass();
                    arrayList2.add(readZoneTemperature(file3));
                }
            } else {
                scanResult = new ThermalScanResult(str + " 无法列目录（listFiles() 返回 null：不是目录或无读权限）", empty);
            }
            return scanResult;
        } catch (Exception e) {
            return new ThermalScanResult(TextHelpers.concatFourPlain(str, " 遍历异常（", e.getClass().getSimpleName(), "）"), empty);
        }
    }

    /**
     * A directory-level error is passed through with both counts at 0. Sensors that carry an error
     * message are left out of the maximum, and their messages are joined into the summary instead.
     * For example, 5 zones with 4 readable give counts 5 and 4.
     */
    public static ThermalSummary readThermalSummary() {
        Long maxReading;
        ThermalScanResult scanResult = readThermalZones("/sys/class/thermal");
        String str = scanResult.error;
        if (str != null) {
            return new ThermalSummary(null, 0, 0, str);
        }
        List list = scanResult.zones;
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            if (((ThermalSensor) obj).errorMessage == null) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String str2 = ((ThermalSensor) it.next()).errorMessage;
            if (str2 != null) {
                arrayList2.add(str2);
            }
        }
        if (!arrayList.isEmpty()) {
            String summary = arrayList2.isEmpty() ? "/sys/class/thermal 下 " + list.size() + " 个热区全部读取成功" : new StringBuilder("/sys/class/thermal 下 ").append(list.size()).append(" 个热区读到 ").append(arrayList.size()).append(" 个，其余失败：").append(CollectionsKt.joinToString(CollectionsKt.take(arrayList2, 3), "；", "", "", -1, "...", null)).toString();
            Iterator it2 = arrayList.iterator();
            if (!it2.hasNext()) {
                throw new NoSuchElementException();
            } else {
                // Takes the largest reading, treating a null reading as 0.
                Long l = ((ThermalSensor) it2.next()).reading;
                Long current = l != null ? Long.valueOf(l.longValue()) : 0L;
                while (it2.hasNext()) {
                    Long l2 = ((ThermalSensor) it2.next()).reading;
                    Long next = l2 != null ? Long.valueOf(l2.longValue()) : 0L;
                    if (current.compareTo(next) < 0) {
                        current = next;
                    }
                }
                maxReading = current;
            }
            return new ThermalSummary(maxReading, list.size(), arrayList.size(), summary);
        }
        return new ThermalSummary(null, list.size(), 0, "/sys/class/thermal 下 " + list.size() + " 个热区全部读不到：" + CollectionsKt.joinToString(CollectionsKt.take(arrayList2, 3), "；", "", "", -1, "...", null));
    }

    /**
     * Every failure is returned as a sensor with an error message rather than thrown. Negative and
     * zero readings keep the value but still get a message, so readThermalSummary excludes them
     * from the maximum.
     */
    public static ThermalSensor readZoneTemperature(File file) {
        try {
            File file2 = new File(file, "temp");
            if (!file2.canRead()) {
                return new ThermalSensor(file, Objects.requireNonNull(file.getName()), null, file2.exists() ? file.getName() + "/temp 存在但不可读（权限/SELinux）" : file.getName() + "/temp 不存在");
            }
            Long reading = StringsKt.toLongOrNull(StringsKt.trim(FilesKt.readText(file2, Charsets.UTF_8)).toString());
            if (reading == null) {
                return new ThermalSensor(file, Objects.requireNonNull(file.getName()), null, file.getName() + "/temp 内容不是数字");
            }
            if (reading.longValue() < 0) {
                return new ThermalSensor(file, Objects.requireNonNull(file.getName()), reading, file.getName() + "/temp 读数为负（热区未就绪，某些内核写 -1）");
            }
            if (reading.longValue() == 0) {
                return new ThermalSensor(file, Objects.requireNonNull(file.getName()), reading, file.getName() + "/temp 读数为 0（热区未就绪或无效）");
            }
            return new ThermalSensor(file, Objects.requireNonNull(file.getName()), reading, null);
        } catch (Exception e) {
            return new ThermalSensor(file, Objects.requireNonNull(file.getName()), null, TextHelpers.concatFourPlain(file.getName(), "/temp 读取异常（", e.getClass().getSimpleName(), "）"));
        }
    }
}
