/*
 * Runs one of five coroutine bodies, chosen by the kind field: a country-code lookup across a
 * chain of geo sources, a lowercased read of the CPU info file, the CPU temperature as a raw int,
 * the same reading as a float scaled by 1000, and a list of thermal sensors with names and
 * temperatures. create copies kind into a fresh instance, and invoke builds that instance and runs
 * invokeSuspend with Unit. No body suspends, so each returns its value straight from
 * invokeSuspend.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineScope;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

public final class DeviceProbeCoroutine2 extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Values 0 to 3 pick their own case in every switch; any other value runs the default body.
     */
    public final int kind;

    /**
     * The first argument is the arity handed to SuspendLambda; create always passes 2, matching
     * the two-argument invoke.
     */
    public DeviceProbeCoroutine2(int i, Continuation continuation, int i2) {
        super(i, continuation);
        this.kind = i2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new DeviceProbeCoroutine2(2, continuation, 0);
            case 1:
                return new DeviceProbeCoroutine2(2, continuation, 1);
            case 2:
                return new DeviceProbeCoroutine2(2, continuation, 2);
            case 3:
                return new DeviceProbeCoroutine2(2, continuation, 3);
            default:
                return new DeviceProbeCoroutine2(2, continuation, 4);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineContextOwner = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                return ((DeviceProbeCoroutine2) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
            case 1:
                return ((DeviceProbeCoroutine2) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
            case 2:
                return ((DeviceProbeCoroutine2) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
            case 3:
                return ((DeviceProbeCoroutine2) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
            default:
                return ((DeviceProbeCoroutine2) create(coroutineContextOwner, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stays null for any body that finds nothing, so null is the common "no answer" result.
        Object result = null;
        Object sensorName;
        switch (this.kind) {
            case 0:
                // Rethrows if the resume value is a failure; here it only checks the initial Unit.
                ResultKt.throwOnFailure(obj);
                String countryCode = GeoCheck.fetchJsonField("https://api.ip.sb/geoip", "country_code");
                // Sources are tried in order, and the first non-null field wins, so later sources
                // are only fetched when earlier ones fail.
                if (countryCode != null || (countryCode = GeoCheck.fetchJsonField("https://my.ippure.com/v1/info", "countryCode")) != null) {
                    return countryCode;
                }
                // A failed text fetch ends the lookup with null.
                String geoText = GeoCheck.fetchText("https://ping0.cc/geo");
                if (geoText == null) {
                    return result;
                }
                Sequence tokens = SequencesKt.map(StringsKt.lineSequence(geoText), new NetworkProbe(25));
                NetworkProbe predicate = new NetworkProbe(26);
                List parts = SequencesKt.toList(SequencesKt.filter(tokens, predicate));
                // The second surviving line is taken as the location; fewer than two lines yields
                // null.
                if (parts.size() < 2) {
                    return result;
                }
                String location = (String) parts.get(1);
                // Case-sensitive prefix match against each key, in the map's iteration order; the
                // first match's value is returned, and no match gives null.
                for (Map.Entry entry : GeoCheck.countries.entrySet()) {
                    String str = (String) entry.getKey();
                    String str2 = (String) entry.getValue();
                    if (StringsKt.startsWith(location, str, false)) {
                        return str2;
                    }
                }
                return result;
            case 1:
                ResultKt.throwOnFailure(obj);
                try {
                    String cpuInfo = StringsKt.trim(FilesKt.readText(new File("/proc/cpuinfo"), Charsets.UTF_8)).toString();
                    if (cpuInfo == null) {
                        cpuInfo = "";
                    }
                    String lowerCase;
                    // Empty content becomes null and logs a warning; Locale.ROOT keeps lowercasing
                    // independent of the device locale.
                    if (cpuInfo.length() == 0) {
                        lowerCase = null;
                    } else {
                        lowerCase = cpuInfo.toLowerCase(Locale.ROOT);
                    }
                    if (lowerCase == null) {
                        AppLog.warn("ProbeEnv", "\u8bfb /proc/cpuinfo \u5f97\u5230\u7a7a\u5185\u5bb9\uff0c\u5e73\u53f0\u5224\u636e\u672c\u6b21\u7f3a\u5931\uff08\u4e0d\u5f71\u54cd\u542f\u52a8\uff09");
                    }
                    result = lowerCase;
                } catch (CancellationException iex) {
                    throw iex;
                } catch (Exception unused) {
                    AppLog.warn("ProbeEnv", "\u8bfb /proc/cpuinfo \u5931\u8d25\uff0c\u5e73\u53f0\u5224\u636e\u672c\u6b21\u7f3a\u5931\uff08\u4e0d\u5f71\u54cd\u542f\u52a8\uff09");
                }
                return result;
            case 2:
                ResultKt.throwOnFailure(obj);
                ThermalSummary thermalSummary = ThermalZones.readThermalSummary();
                Long l2 = thermalSummary.cpuTemp;
                // A missing reading is sent as 0 with the detail logged. No scaling: 45500 returns
                // 45500, and the long-to-int cast keeps only the low 32 bits.
                int cpuTemp = 0;
                if (l2 == null) {
                    AppLog.warn("QoSRoutes", "QoS \u72b6\u6001\u91cc\u7684 cpu_temp \u8bfb\u4e0d\u5230\uff0c\u6309 0 \u4e0b\u53d1\uff1a" + thermalSummary.detail);
                } else {
                    cpuTemp = (int) l2.longValue();
                }
                return Integer.valueOf(cpuTemp);
            case 3:
                ResultKt.throwOnFailure(obj);
                Long l3 = ThermalZones.readThermalSummary().cpuTemp;
                if (l3 != null) {
                    // Divides by 1000: a reading of 45500 returns 45.5. Unlike kind 2, a missing
                    // reading returns null.
                    result = Float.valueOf(l3.longValue() / 1000.0f);
                }
                return result;
            default:
                ResultKt.throwOnFailure(obj);
                ArrayList arrayList = new ArrayList();
                // Zones are ordered by the BY_ZONE_NUMBER comparator, and the output list keeps
                // that order; no zones gives an empty list.
                List<ThermalSensor> sensors = CollectionsKt.sortedWith(ThermalZones.readThermalZones("/sys/class/thermal").zones, ThermalZones.BY_ZONE_NUMBER);
                for (ThermalSensor thermalSensor : sensors) {
                    Long l = thermalSensor.reading;
                    // A missing reading counts as 0, so the temperature is 0.0; 38000 becomes
                    // 38.0.
                    double temperature = (l != null ? l.longValue() : 0L) / 1000.0d;
                    try {
                        // The trimmed "type" file in the zone's directory names the sensor; if
                        // reading it throws, the sensor's own name is used.
                        sensorName = StringsKt.trim(FilesKt.readText(new File(thermalSensor.path, "type"), Charsets.UTF_8)).toString();
                    } catch (Exception unused2) {
                        sensorName = thermalSensor.name;
                    }
                    // Each sensor becomes a two-key map, "name" and "temperature".
                    arrayList.add(MapsKt.mapOf(new Pair("name", sensorName), new Pair("temperature", Double.valueOf(temperature))));
                }
                return arrayList;
        }
    }
}
