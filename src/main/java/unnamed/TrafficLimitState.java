package unnamed;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data-limit state as GET /api/device/data-limit answers it; also normalizeLimitSize.
 */
public final class TrafficLimitState {
    public static JsonElement buildDataLimitState(JsonObject jsonObject) {
        Pair enabledPair = new Pair("enabled", Intrinsics.areEqual(TrafficLimitState.getStringProperty(jsonObject, "enabled"), "1"));
        String value = TrafficLimitState.getStringProperty(jsonObject, "limit_value");
        if (value == null) {
            value = "";
        }
        Pair limitValuePair = new Pair("limit_value", value);
        value = TrafficLimitState.getStringProperty(jsonObject, "limit_unit_display");
        if (value == null) {
            value = "GB";
        }
        Pair limitUnitPair = new Pair("limit_unit_display", value);
        Pair limitBytesPair = new Pair("limit_bytes", TrafficLimitState.getLongProperty(jsonObject, "limit_bytes"));
        value = TrafficLimitState.getStringProperty(jsonObject, "alert_percent");
        if (value == null) {
            value = "80";
        }
        Pair alertPercentPair = new Pair("alert_percent", value);
        Pair autoClearPair = new Pair("auto_clear", Intrinsics.areEqual(TrafficLimitState.getStringProperty(jsonObject, "auto_clear"), "1"));
        String clearDate = TrafficLimitState.getStringProperty(jsonObject, "clear_date");
        return ResponseFactory.toJsonElement(MapsKt.mapOf(enabledPair, limitValuePair, limitUnitPair, limitBytesPair, alertPercentPair, autoClearPair, new Pair("clear_date", clearDate != null ? clearDate : "1")));
    }

    public static JsonObject normalizeLimitSize(Object obj) {
        JsonObject jsonObject6 = (JsonObject) obj;
        jsonObject6.getClass();
        // Splits data_volume_limit_size, written as value_unit, into limit_value and
        // limit_unit_display, plus limit_bytes when the value is positive. Absent,
        // non-primitive or blank input returns the object unchanged.
        Object limitElement = jsonObject6.get("data_volume_limit_size");
        JsonPrimitive limitPrimitive = limitElement instanceof JsonPrimitive ? (JsonPrimitive) limitElement : null;
        String b2 = limitPrimitive != null ? limitPrimitive.getContent() : null;
        String obj7 = b2 != null ? StringsKt.trim(b2).toString() : null;
        if (obj7 == null) {
            obj7 = "";
        }
        if (obj7.length() == 0) {
            return jsonObject6;
        }
        List q0 = StringsKt.split(obj7, new char[]{'_'}, false, 0);
        String q1 = (String) CollectionsKt.getOrNull(q0, 0);
        String limitValue = q1 != null ? StringsKt.trim(q1).toString() : null;
        if (limitValue == null) {
            limitValue = "";
        }
        String unitPart = (String) CollectionsKt.getOrNull(q0, 1);
        // Unknown unit text defaults to GB when the text has an underscore and to MB when
        // it has none. "500" gives MB; "500_" gives GB unless the empty part is an alias.
        String str3 = (String) ApConfig.UNIT_ALIASES.get(unitPart != null ? StringsKt.trim(unitPart).toString() : null);
        if (str3 == null) {
            str3 = q0.size() >= 2 ? "GB" : "MB";
        }
        Map linkedHashMap3 = new LinkedHashMap(jsonObject6);
        linkedHashMap3.put("limit_value", JsonElementKt.JsonPrimitive(limitValue));
        linkedHashMap3.put("limit_unit_display", JsonElementKt.JsonPrimitive(str3));
        // Zero, negative or non-numeric values add no limit_bytes.
        Double y = StringsKt.toDoubleOrNull(limitValue);
        if (y != null && y.doubleValue() > 0.0d) {
            Map map2 = ApConfig.UNIT_BYTES;
            Long l = (Long) map2.get(str3);
            // A unit missing from UNIT_BYTES is sized as MB, and getValue throws if
            // UNIT_BYTES has no MB entry.
            long bytesPerUnit = l != null ? l.longValue() : ((Number) MapsKt.getValue(map2, "MB")).longValue();
            // The cast truncates toward zero. With a 1000-byte unit, 1.5 gives 1500 and
            // 0.0005 gives 0.
            linkedHashMap3.put("limit_bytes", JsonElementKt.JsonPrimitive((long) (y.doubleValue() * bytesPerUnit)));
        }
        return new JsonObject(linkedHashMap3);
    }

    public static long getLongProperty(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        if (element != null) {
            JsonPrimitive primitive = JsonElementKt.getJsonPrimitive(element);
            String content = primitive instanceof JsonNull ? null : primitive.getContent();
            if (content != null) {
                Long parsed = StringsKt.toLongOrNull(content, 10);
                if (parsed != null) {
                    return parsed;
                }
            }
        }
        return 0L;
    }

    public static String getStringProperty(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        if (element != null) {
            JsonPrimitive primitive = JsonElementKt.getJsonPrimitive(element);
            if (primitive instanceof JsonNull) {
                return null;
            }
            return primitive.getContent();
        }
        return null;
    }

    public static JsonObject mergeTrafficStats(JsonElement jsonElement, JsonObject traffic) {
        jsonElement.getClass();
        traffic.getClass();
        Pair[] pairs = new Pair[4];
        long rxBytes = TrafficLimitState.getLongProperty(traffic, "monthly_rx_bytes");
        long txBytes = TrafficLimitState.getLongProperty(traffic, "monthly_tx_bytes");
        pairs[0] = new Pair("monthly_rx_bytes", rxBytes);
        pairs[1] = new Pair("monthly_tx_bytes", txBytes);
        pairs[2] = new Pair("monthly_time", TrafficLimitState.getLongProperty(traffic, "monthly_time"));
        pairs[3] = new Pair("used_bytes", rxBytes + txBytes);
        JsonObject stats = JsonElementKt.getJsonObject(ResponseFactory.toJsonElement(MapsKt.mapOf(pairs)));
        return new JsonObject(MapsKt.plus(JsonElementKt.getJsonObject(jsonElement), stats));
    }
}
