/*
 * The same selector dispatch, this time for request-parameter conversion and checking. Converter
 * cases read a parameter Map, fill in defaults and build a map of device fields. Validator cases
 * return a Chinese error message for the first failing parameter, or null when every supplied
 * parameter passes. Several cases come in pairs over the same keys: 15/16 for LAN and DHCP, 18/19
 * for cell lock, 21/22 for SIM slot, 24/25 for calibration and 27/28 for network mode. Other cases
 * test text for non-blankness, format a byte as hex, percent-encode or Base64-decode text, and
 * rename chip indices. ApConfig and NetworkModes supply the lookups and patterns.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.jvm.functions.Function1;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.Unit;
import com.garmevel.api.websocket.WebSocketManager;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 按 selector 分派到对应的参数转换或校验逻辑
 */
public final class ConfigProcessor implements Function1 {
    public final int selector;

    public ConfigProcessor(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            int selector = this.selector;
            Unit unit = Unit.INSTANCE;
            Map errorCodes = MapsKt.emptyMap();
            switch (selector) {
                case 0: {
                    String text = (String) input;
                    text.getClass();
                    // Returns a Boolean, so whitespace-only text gives false.
                    return !StringsKt.isBlank(text);
                }
                case 1: {
                    byte byteValue = ((Byte) input).byteValue();
                    Object[] formatArgs = new Object[1];
                    formatArgs[0] = Byte.valueOf(byteValue);
                    // Formatter treats a negative Byte as unsigned within eight bits, so (byte) -1
                    // gives "ff" and (byte) 10 gives "0a", always two digits.
                    return String.format("%02x", Arrays.copyOf(formatArgs, 1));
                }
                case 3: {
                    String text = (String) input;
                    text.getClass();
                    String encoded = "";
                    // Empty text returns "" without calling the encoder.
                    if (text.length() != 0) {
                        String formEncoded = URLEncoder.encode(text, "UTF-8");
                        formEncoded.getClass();
                        // URLEncoder produces form encoding, where a space becomes "+". A literal
                        // plus was already turned into %2B, so only spaces are rewritten: "a b+c"
                        // gives "a%20b%2Bc".
                        encoded = StringsKt.replace(formEncoded, "+", "%20", false);
                    }
                    return encoded;
                }
                // Behaves exactly like case 1.
                case 6: {
                    byte byteValue = ((Byte) input).byteValue();
                    Object[] formatArgs = new Object[1];
                    formatArgs[0] = Byte.valueOf(byteValue);
                    return String.format("%02x", Arrays.copyOf(formatArgs, 1));
                }
                case 13: {
                    Map params = (Map) input;
                    params.getClass();
                    Object value = params.get("limit_value");
                    if (value != null) {
                        Number number = value instanceof Number ? (Number) value : null;
                        // A Number is used directly; anything else is trimmed and parsed.
                        // Unparseable text, zero or a negative value all fail, while an absent key
                        // skips this check.
                        Double limit = number != null ? Double.valueOf(number.doubleValue()) : StringsKt.toDoubleOrNull(StringsKt.trim(value.toString()).toString());
                        if (limit == null || limit <= 0.0d) {
                            return "限额数值必须是正数";
                        }
                    }
                    Object value2 = params.get("limit_unit");
                    if (value2 != null) {
                        // The unit is uppercased with Locale.ROOT before the key lookup, so the
                        // result does not depend on locale-specific case rules.
                        String upperCase = StringsKt.trim(value2.toString()).toString().toUpperCase(Locale.ROOT);
                        upperCase.getClass();
                        if (!ApConfig.UNIT_SUFFIXES.containsKey(upperCase)) {
                            return "限额单位只支持 MB / GB / TB";
                        }
                    }
                    Object value3 = params.get("alert_percent");
                    if (value3 != null) {
                        Integer percent = StringsKt.toIntOrNull(StringsKt.trim(value3.toString()).toString());
                        if (percent == null) {
                            return "告警百分比必须在 0~100";
                        }
                        // Both bounds are inclusive, so "0" and "100" pass, and non-numeric text
                        // gets the same message.
                        if (percent.intValue() < 0 || percent.intValue() > 100) {
                            return "告警百分比必须在 0~100";
                        }
                    }
                    Object value4 = params.get("clear_date");
                    if (value4 != null) {
                        Integer day = StringsKt.toIntOrNull(StringsKt.trim(value4.toString()).toString());
                        // Only days 1 to 31 pass; "0", "32" and non-numeric text are rejected.
                        if (day == null || day.intValue() < 1 || day.intValue() > 31) {
                            return "清零日期必须在 1~31";
                        }
                    }
                    // Checks run in a fixed order, so only the first failing field's message is
                    // returned, and null means every supplied field passed.
                    return null;
                }
                case 14: {
                    String encodedText = (String) input;
                    encodedText.getClass();
                    if (!StringsKt.isBlank(encodedText)) {
                        byte[] decodedBytes;
                        try {
                            decodedBytes = Base64.getDecoder().decode(encodedText);
                        } catch (Exception e) {
                            // Text that is not valid Base64 makes the decoder throw, and the case
                            // returns null.
                            return null;
                        }
                        decodedBytes.getClass();
                        String decoded = new String(decodedBytes, Charsets.UTF_8);
                        byte[] bytes = decoded.getBytes(Charsets.UTF_8);
                        bytes.getClass();
                        // 不是合法 UTF-8 时改用备用字符集解码
                        if (!Arrays.equals(bytes, decodedBytes)) {
                            decoded = new String(decodedBytes, ApConfig.LEGACY_CHARSET);
                        }
                        // A decode that yields only whitespace is treated the same as no value.
                        if (!StringsKt.isBlank(decoded)) {
                            return decoded;
                        }
                    }
                    return null;
                }
                case 15: {
                    Map params = (Map) input;
                    params.getClass();
                    Object dhcpTypeValue = params.get("dhcp_type");
                    String dhcpType = dhcpTypeValue != null ? StringsKt.trim(dhcpTypeValue.toString()).toString().toUpperCase(Locale.ROOT) : null;
                    // Any value other than DISABLE, including an absent or misspelled one, becomes
                    // SERVER; " disable" trims and uppercases to DISABLE and is kept.
                    if (!Intrinsics.areEqual(dhcpType, "DISABLE")) {
                        dhcpType = "SERVER";
                    }
                    String lanDhcpType = dhcpType;
                    Pair lanIp = new Pair("lanIp", ApConfig.valueOrDefault(params.get("lan_ip"), "192.168.0.1"));
                    Pair lanNetmask = new Pair("lanNetmask", ApConfig.valueOrDefault(params.get("lan_netmask"), "255.255.255.0"));
                    Pair dhcpTypePair = new Pair("lanDhcpType", lanDhcpType);
                    Pair dhcpStart = new Pair("dhcpStart", ApConfig.valueOrDefault(params.get("dhcp_start"), ""));
                    Pair dhcpEnd = new Pair("dhcpEnd", ApConfig.valueOrDefault(params.get("dhcp_end"), ""));
                    Pair dhcpLease = new Pair("dhcpLease", ApConfig.valueOrDefault(params.get("dhcp_lease"), "86400"));
                    Pair rebootFlag = new Pair("dhcp_reboot_flag", "1");
                    // Set to "1" for SERVER and "0" for DISABLE, the only two values lanDhcpType
                    // can hold.
                    Pair macIpReset = new Pair("mac_ip_reset", !lanDhcpType.equals("SERVER") ? "0" : "1");
                    // Kotlin mapOf keeps the insertion order of these eight pairs.
                    return MapsKt.mapOf(lanIp, lanNetmask, dhcpTypePair, dhcpStart, dhcpEnd, dhcpLease, rebootFlag, macIpReset);
                }
                case 16: {
                    Map params = (Map) input;
                    params.getClass();
                    for (String key : (List<String>) ArraysKt.asList(new String[]{"lan_ip", "lan_netmask", "dhcp_start", "dhcp_end"})) {
                        Object value = params.get(key);
                        String address = value != null ? StringsKt.trim(value.toString()).toString() : null;
                        if (address == null) {
                            address = "";
                        }
                        // Absent or empty addresses pass; only non-empty ones must match, and the
                        // message starts with the key, such as "dhcp_end".
                        if (address.length() != 0 && !ApConfig.IPV4_VALIDATOR.matches(address)) {
                            return TextHelpers.concatPlain(key, " 必须是合法 IPv4 地址");
                        }
                    }
                    Object leaseValue = params.get("dhcp_lease");
                    if (leaseValue != null) {
                        String lease = StringsKt.trim(leaseValue.toString()).toString();
                        // A blank lease is treated as absent rather than rejected.
                        if (lease.length() <= 0) {
                            lease = null;
                        }
                        if (lease != null && !ApConfig.DIGITS.matches(lease)) {
                            return "dhcp_lease 只能是秒数";
                        }
                    }
                    Object typeValue = params.get("dhcp_type");
                    if (typeValue == null) {
                        return null;
                    }
                    String dhcpType = StringsKt.trim(typeValue.toString()).toString().toUpperCase(Locale.ROOT);
                    dhcpType.getClass();
                    if (dhcpType.length() <= 0) {
                        dhcpType = null;
                    }
                    if (dhcpType == null) {
                        return null;
                    }
                    // The match ignores case and surrounding spaces. Unlike case 15, which quietly
                    // turns unknown types into SERVER, this case rejects them.
                    if (dhcpType.equals("SERVER") || dhcpType.equals("DISABLE")) {
                        return null;
                    }
                    return "dhcp_type 只支持 SERVER / DISABLE";
                }
                case 17: {
                    Map params = (Map) input;
                    params.getClass();
                    // Only "value" is read; the interval and roam fields are always "1" and "0".
                    return MapsKt.mapOf(new Pair("UpgMode", ApConfig.upgradeMode(params.get("value"))), new Pair("UpgIntervalDay", "1"), new Pair("UpgRoamPermission", "0"));
                }
                case 18: {
                    Map params = (Map) input;
                    params.getClass();
                    Object pciValue = params.get("pci");
                    String pci = pciValue != null ? StringsKt.trim(pciValue.toString()).toString() : null;
                    if (pci == null) {
                        pci = "";
                    }
                    Pair pciPair = new Pair("pci", pci);
                    Object earfcnValue = params.get("earfcn");
                    String earfcn = "";
                    if (earfcnValue != null) {
                        earfcn = StringsKt.trim(earfcnValue.toString()).toString();
                    }
                    Pair earfcnPair = new Pair("earfcn", earfcn);
                    String networkTypeCode = ApConfig.networkTypeCode(params.get("network_type"));
                    if (networkTypeCode == null) {
                        // When the network type cannot be mapped, rat falls back to "12".
                        networkTypeCode = "12";
                    }
                    return MapsKt.mapOf(pciPair, earfcnPair, new Pair("rat", networkTypeCode));
                }
                case 19: {
                    Map params = (Map) input;
                    params.getClass();
                    Object pciValue = params.get("pci");
                    String pci = pciValue != null ? StringsKt.trim(pciValue.toString()).toString() : null;
                    // The order of checks is: empty pci, empty earfcn, non-digit pci, non-digit
                    // earfcn, then network type. Unlike case 18, an unmappable network_type is
                    // rejected here instead of defaulting to 12.
                    if (pci != null && pci.length() != 0) {
                        Object earfcnValue = params.get("earfcn");
                        String earfcn = earfcnValue != null ? StringsKt.trim(earfcnValue.toString()).toString() : null;
                        if (earfcn != null && earfcn.length() != 0) {
                            if (!ApConfig.DIGITS.matches(StringsKt.trim(String.valueOf(params.get("pci"))).toString())) {
                                return "pci 只能是数字";
                            }
                            if (!ApConfig.DIGITS.matches(StringsKt.trim(String.valueOf(params.get("earfcn"))).toString())) {
                                return "earfcn 只能是数字";
                            }
                            if (ApConfig.networkTypeCode(params.get("network_type")) == null) {
                                return "network_type 只支持 LTE / NR（或设备侧数字码 12 / 16）";
                            }
                            return null;
                        }
                        return "earfcn 不能为空";
                    }
                    return "pci 不能为空";
                }
                // Only a null check is done here; an empty map is returned.
                case 20:
                    ((Map) input).getClass();
                    return errorCodes;
                case 21: {
                    Map params = (Map) input;
                    params.getClass();
                    String slotName = ApConfig.slotName(params.get("value"));
                    // An unrecognised slot falls back to "0"; case 22 rejects exactly the inputs
                    // where slotName is null.
                    Map slot = Collections.singletonMap("sim_slot", slotName != null ? slotName : "0");
                    slot.getClass();
                    return slot;
                }
                case 22: {
                    Map params = (Map) input;
                    params.getClass();
                    if (ApConfig.slotName(params.get("value")) == null) {
                        return "卡槽只支持 1~3 或 \"external\"";
                    }
                    return null;
                }
                case 23: {
                    Map params = (Map) input;
                    params.getClass();
                    Object value = params.get("value");
                    return ApConfig.calibrationValue(value != null ? value.toString() : null);
                }
                case 24: {
                    Map params = (Map) input;
                    params.getClass();
                    Object targetValue = params.get("target");
                    // An absent target defaults to "data", and a present one is trimmed and
                    // lowercased.
                    String target = targetValue != null ? StringsKt.trim(targetValue.toString()).toString().toLowerCase(Locale.ROOT) : "data";
                    Object rawValue = params.get("value");
                    String value = null;
                    if (rawValue != null) {
                        value = StringsKt.trim(rawValue.toString()).toString();
                    }
                    String calibration = value != null ? value : "";
                    if (calibration.length() == 0) {
                        calibration = "0";
                    }
                    Pair wayPair = new Pair("calibration_way", target);
                    // Only the field named by target gets the value, and the other gets "0". For
                    // example, target "TIME" with value " 30 " gives time "30" and data "0". An
                    // empty or absent value becomes "0", and a target that is neither data nor
                    // time leaves both at "0".
                    Pair timePair = new Pair("time", target.equals("time") ? calibration : "0");
                    return MapsKt.mapOf(wayPair, timePair, new Pair("data", target.equals("data") ? calibration : "0"));
                }
                case 25: {
                    Map params = (Map) input;
                    params.getClass();
                    Object targetValue = params.get("target");
                    String target = targetValue != null ? StringsKt.trim(targetValue.toString()).toString().toLowerCase(Locale.ROOT) : null;
                    Object rawValue = params.get("value");
                    String value = rawValue != null ? StringsKt.trim(rawValue.toString()).toString() : null;
                    // An absent target passes, matching the "data" default in case 24.
                    if (target != null && !ArraysKt.asList(new String[]{"data", "time"}).contains(target)) {
                        return "校准对象只支持 data / time";
                    }
                    if (value == null || ApConfig.DIGITS.matches(value)) {
                        return null;
                    }
                    return "校准值只能是数字";
                }
                case 26: {
                    String raw = (String) input;
                    raw.getClass();
                    String chip = StringsKt.trim(raw).toString();
                    // Trimmed "0" becomes "chip1", "1" becomes "chip2", empty becomes null, and
                    // any other text is returned unchanged. The equals checks keep other strings
                    // that share a hash code from being renamed.
                    switch (chip.hashCode()) {
                        case 0:
                            if (!chip.equals("")) {
                                return chip;
                            }
                            return null;
                        case 48:
                            if (!chip.equals("0")) {
                                return chip;
                            }
                            return "chip1";
                        case 49:
                            if (!chip.equals("1")) {
                                return chip;
                            }
                            return "chip2";
                        default:
                            return chip;
                    }
                }
                case 27: {
                    Map params = (Map) input;
                    params.getClass();
                    Map displayNames = NetworkModes.DISPLAY_NAMES;
                    Object rawValue = params.get("value");
                    String mode = rawValue != null ? rawValue.toString() : null;
                    // An absent value is normalized from the empty string.
                    Map bearer = Collections.singletonMap("BearerPreference", NetworkModes.normalizeMode(mode != null ? mode : ""));
                    bearer.getClass();
                    return bearer;
                }
                case 28: {
                    Map params = (Map) input;
                    params.getClass();
                    Map displayNames = NetworkModes.DISPLAY_NAMES;
                    Object rawValue = params.get("value");
                    String mode = rawValue != null ? rawValue.toString() : null;
                    String normalizeMode = NetworkModes.normalizeMode(mode != null ? mode : "");
                    // The message quotes the raw parameter, which is shown as "null" when the key
                    // is absent.
                    if (!ApConfig.BEARER_PREFERENCES.contains(normalizeMode)) {
                        return "网络模式 " + params.get("value") + " 无法映射到设备支持的 BearerPreference";
                    }
                    return null;
                }
                default:
                    ((Map) input).getClass();
                    // Unlisted selectors only null-check the Map and return an empty map.
                    return errorCodes;
            }
        } catch (Throwable thrown) {
            // Rethrows the original Throwable without wrapping it.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * 原样抛出受检异常,不做包装
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The type variable is erased, so this throws the caught Throwable itself, and the
        // declared return value is never produced.
        throw (T) thrown;
    }
}
