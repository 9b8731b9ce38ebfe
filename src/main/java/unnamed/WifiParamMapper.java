/*
 * Maps a parameter map to device settings, chosen by the integer passed to the constructor. Each
 * variant reads keys from the map and returns one of three things: a map of device field names to
 * string values, a validation result that is null when the input is valid or an error message
 * otherwise, or a bare action name string. Several variants read the same keys as one another; for
 * example, 2 and 3 both handle old_hash/new_hash, and 22 builds the same kind of access-point map.
 * The only state is the immutable variant, so one instance gives the same result for the same map.
 */
package unnamed;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single Function1 covers every mapping; the variant picks the branch, so one class can back
 * many different callbacks.
 */
public final class WifiParamMapper implements Function1 {
    /**
     * Set once in the constructor. Values 0 to 28 have their own case, and any other value falls
     * through to the time-of-day validator in the default branch.
     */
    public final int variant;

    public WifiParamMapper(int i) {
        this.variant = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to Map without a check, so any other type throws
        // ClassCastException. Every branch calls getClass on the map first, so a null map fails
        // with NullPointerException before any lookup.
        switch (this.variant) {
            case 0: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                // Variants 0 and 1 ignore the map's contents and send no fields.
                return MapsKt.emptyMap();
            }
            case 1: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                return MapsKt.emptyMap();
            }
            case 2: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                // Missing hashes become empty strings after trimming; no format check happens
                // here, since variant 3 enforces HASH_PATTERN.
                Pair[] pairs = {new Pair("oldPassword", StringsKt.trim(params.get("old_hash") == null ? "" : params.get("old_hash").toString()).toString()), new Pair("newPassword", StringsKt.trim(params.get("new_hash") == null ? "" : params.get("new_hash").toString()).toString())};
                return MapsKt.mapOf(pairs);
            }
            case 3: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                String oldHash = params.get("old_hash") == null ? null : params.get("old_hash").toString();
                // The trimmed text is matched, and a non-matching old hash is treated like a
                // missing one. The new hash is checked only after the old one passes, so only the
                // first error is reported.
                if (oldHash != null && !ApConfig.HASH_PATTERN.matches(StringsKt.trim(oldHash).toString())) {
                    oldHash = null;
                }
                if (oldHash == null) {
                    return "旧口令必须是调用方算好的 SHA256 大写十六进制";
                }
                String newHash = params.get("new_hash") == null ? null : params.get("new_hash").toString();
                if (newHash != null && ApConfig.HASH_PATTERN.matches(StringsKt.trim(newHash).toString())) {
                    return null;
                }
                return "新口令必须是调用方算好的 SHA256 大写十六进制";
            }
            case 4: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                // Unlike variant 5, the value is not trimmed; a missing value sends an empty band
                // lock.
                String bandLock = value == null ? "" : value.toString();
                return Collections.singletonMap("nr_band_lock", bandLock);
            }
            case 5: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                // trim never returns null, so this reduces to "missing value gives an empty
                // string, otherwise the trimmed text".
                return Collections.singletonMap("ConnectionMode", (value == null || StringsKt.trim(value.toString()).toString() == null) ? "" : StringsKt.trim(value.toString()).toString());
            }
            case 6: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                // A missing value is passed as null, which never appears in CONNECTION_MODES, so
                // it yields the error message.
                if (CollectionsKt.contains(ApConfig.CONNECTION_MODES, value != null ? StringsKt.trim(value.toString()).toString() : null)) {
                    return null;
                }
                return "连接模式只支持 auto_dial / manual_dial";
            }
            case 7: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                // A missing value defaults to "0"; the 0 to 2 range is checked by variant 9, not
                // here.
                String powerLevel = value == null ? "0" : StringsKt.trim(value.toString()).toString();
                return Collections.singletonMap("wifiPowerLevel", powerLevel);
            }
            case 8: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                return Collections.singletonMap("indicator_light_switch", ApConfig.toSwitchValue(params.get("value")));
            }
            case 9: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                // An Integer is used directly; any other type is parsed from its trimmed text. For
                // example, " 2 " gives 2 and is accepted, "3" fails the range check, and "abc"
                // parses to null and gets the same message.
                Integer level = value instanceof Integer ? (Integer) value : null;
                if (level == null) {
                    Object rawValue = params.get("value");
                    if (rawValue != null) {
                        level = StringsKt.toIntOrNull(StringsKt.trim(rawValue.toString()).toString());
                    } else {
                        level = null;
                    }
                }
                if (level == null) {
                    return "WiFi 功率档位只支持 0~2";
                }
                if (new IntRange(0, 2).contains(level.intValue())) {
                    return null;
                }
                return "WiFi 功率档位只支持 0~2";
            }
            case 10: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                // When the switch value is "1", it sends ChipEnum (default "chip1" when chip is
                // absent) with GuestEnable "0". Otherwise it sends only SwitchOption "0".
                return ApConfig.toSwitchValue(params.get("value")).equals("1") ? MapsKt.mapOf(new Pair("ChipEnum", params.get("chip") == null ? "chip1" : params.get("chip").toString()), new Pair("GuestEnable", "0")) : Collections.singletonMap("SwitchOption", "0");
            }
            case 11: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                String chip = params.get("chip") == null ? null : params.get("chip").toString();
                String message;
                // An absent chip is accepted, matching the "chip1" default above; a present chip
                // must equal an entry of WIFI_CHIPS exactly, without trimming.
                if (chip == null) {
                    message = null;
                } else {
                    message = ApConfig.WIFI_CHIPS.contains(chip) ? null : "WiFi 频段只支持 chip1（2.4G）/ chip2（5G）";
                }
                return message;
            }
            case 12: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                // Returns the name of the action to call rather than a field map.
                return ApConfig.toSwitchValue(params.get("value")).equals("1") ? "switchWiFiChip" : "switchWiFiModule";
            }
            case 13: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                String chip = value == null ? "" : value.toString();
                // A missing value sends an empty ChipEnum; variant 14 rejects that case, because
                // null is not in WIFI_CHIPS.
                return MapsKt.mapOf(new Pair("ChipEnum", chip), new Pair("GuestEnable", "0"));
            }
            case 14: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Set<String> chips = ApConfig.WIFI_CHIPS;
                Object value = params.get("value");
                if (CollectionsKt.contains(chips, value != null ? value.toString() : null)) {
                    return null;
                }
                return "WiFi 频段只支持 chip1（2.4G）/ chip2（5G）";
            }
            case 15: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                // The whole result comes from ApConfig.resolveValue applied to the value's string
                // form, or to null.
                return ApConfig.resolveValue(value != null ? value.toString() : null);
            }
            case 16: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                return Collections.singletonMap("data", ApConfig.toSwitchValue(params.get("value")));
            }
            case 17:
                ((Map) obj).getClass();
                // Variants 17 and 19 ignore the input and return the same fixed flag map.
                return Collections.singletonMap("notCallback", "true");
            case 18: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                // Identical to variant 21: a switch value of "1" selects the connect action and
                // anything else selects disconnect.
                return ApConfig.toSwitchValue(params.get("value")).equals("1") ? "CONNECT_NETWORK" : "DISCONNECT_NETWORK";
            }
            case 19:
                ((Map) obj).getClass();
                return Collections.singletonMap("notCallback", "true");
            case 20: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                return Collections.singletonMap("performance_mode", ApConfig.toSwitchValue(params.get("value")));
            }
            case 21: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                return ApConfig.toSwitchValue(params.get("value")).equals("1") ? "CONNECT_NETWORK" : "DISCONNECT_NETWORK";
            }
            case 22: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                // LinkedHashMap keeps insertion order, so fields come out as SSID, AuthMode,
                // EncrypType, Password, ApMaxStationNumber, then the fixed fields.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                // SSID, Password and ApMaxStationNumber are added only when supplied; every other
                // key always gets a value.
                if (params.get("ssid") != null) {
                    linkedHashMap.put("SSID", params.get("ssid").toString());
                }
                Object authValue = params.get("auth_mode");
                String authMode = authValue == null ? "WPA2PSK" : authValue.toString();
                linkedHashMap.put("AuthMode", authMode);
                String encryptType = "NONE";
                // OPEN forces EncrypType to NONE whatever encrypt_type says. For example,
                // auth_mode "OPEN" with encrypt_type "AES" still sends NONE; for other modes a
                // missing encrypt_type defaults to CCMP.
                if (!authMode.equals("OPEN")) {
                    Object encryptValue = params.get("encrypt_type");
                    encryptType = encryptValue == null ? "CCMP" : encryptValue.toString();
                }
                linkedHashMap.put("EncrypType", encryptType);
                if (params.get("passphrase") != null) {
                    String passphrase = params.get("passphrase").toString();
                    // The passphrase is sent as Base64 of its UTF-8 bytes, so "abc" becomes
                    // "YWJj".
                    Base64.Encoder encoder = Base64.getEncoder();
                    byte[] bytes = passphrase.getBytes(Charsets.UTF_8);
                    bytes.getClass();
                    String encodeToString = encoder.encodeToString(bytes);
                    encodeToString.getClass();
                    linkedHashMap.put("Password", encodeToString);
                }
                if (params.get("max_sta_num") != null) {
                    linkedHashMap.put("ApMaxStationNumber", params.get("max_sta_num").toString());
                }
                Object broadcastValue = params.get("broadcast_disabled");
                String broadcastDisabled = broadcastValue == null ? "0" : broadcastValue.toString();
                linkedHashMap.put("ApBroadcastDisabled", broadcastDisabled);
                // Isolation and access-point index are always sent as "0", regardless of input.
                linkedHashMap.put("ApIsolate", "0");
                linkedHashMap.put("AccessPointIndex", "0");
                Object chipValue = params.get("chip_index");
                String chipIndex = chipValue == null ? "0" : chipValue.toString();
                linkedHashMap.put("ChipIndex", chipIndex);
                return linkedHashMap;
            }
            case 23: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                // A missing value defaults to "0" and is not trimmed; variant 24 parses the
                // untrimmed text.
                String idleTime = value == null ? "0" : value.toString();
                return Collections.singletonMap("sleep_sysIdleTimeToSleep", idleTime);
            }
            case 24: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                // Strings are parsed without trimming, so " 5" is rejected. A parsed "-1" gives -1
                // and fails the non-negative check with the same message.
                Integer minutes = value instanceof Integer ? (Integer) value : null;
                if (minutes == null) {
                    Object rawValue = params.get("value");
                    if (rawValue == null) {
                        minutes = null;
                    } else {
                        minutes = StringsKt.toIntOrNull(rawValue.toString());
                    }
                    if (minutes == null) {
                        return "休眠时间必须是非负整数（分钟）";
                    }
                }
                if (minutes.intValue() >= 0) {
                    return null;
                }
                return "休眠时间必须是非负整数（分钟）";
            }
            case 25: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object modeValue = params.get("mode");
                String mode = modeValue == null ? null : StringsKt.trim(modeValue.toString()).toString();
                // A missing or blank mode defaults to "2".
                if (mode == null || mode.length() == 0) {
                    mode = "2";
                }
                // Each MAC and name list is flattened by ApConfig.joinValues into one field.
                Pair[] pairs = {new Pair("AclMode", mode), new Pair("WhiteMacList", ApConfig.joinValues(params.get("white_macs"))), new Pair("BlackMacList", ApConfig.joinValues(params.get("black_macs"))), new Pair("WhiteNameList", ApConfig.joinValues(params.get("white_names"))), new Pair("BlackNameList", ApConfig.joinValues(params.get("black_names")))};
                return MapsKt.mapOf(pairs);
            }
            case 26: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object timeValue = params.get("time");
                // A missing time defaults to "00:00"; the enabled flag goes through toSwitchValue
                // like the other switches.
                String time = timeValue == null ? "00:00" : timeValue.toString();
                Pair[] pairs = {new Pair("restart_time", time), new Pair("restart_schedule_switch", ApConfig.toSwitchValue(params.get("enabled")))};
                return MapsKt.mapOf(pairs);
            }
            case 27: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object modeValue = params.get("mode");
                String mode = modeValue == null ? null : StringsKt.trim(modeValue.toString()).toString();
                // An empty or missing mode is accepted; otherwise it must be exactly one digit, so
                // "12" or "a" is rejected.
                if (mode != null && mode.length() > 0 && !Pattern.compile("^[0-9]$").matcher(mode).matches()) {
                    return "AclMode 只能是单个数字";
                }
                // The black lists are checked before the white lists, and the first failing check
                // is returned.
                for (Pair pair : (List<Pair>) CollectionsKt.listOf(new Pair[]{new Pair("black_macs", "black_names"), new Pair("white_macs", "white_names")})) {
                    String macKey = (String) pair.getFirst();
                    String nameKey = (String) pair.getSecond();
                    List<String> macs = ApConfig.toStringList(params.get(macKey));
                    List<String> names = ApConfig.toStringList(params.get(nameKey));
                    for (String mac : macs) {
                        if (!ApConfig.MAC_PATTERN.matches(mac)) {
                            return "MAC 地址格式不合法：" + mac;
                        }
                    }
                    for (String name : names) {
                        // Device names may not contain ';', '&' or '='; the check is
                        // case-sensitive and applies to the untrimmed strings from toStringList.
                        if (StringsKt.contains(name, ';', false) || StringsKt.contains(name, '&', false) || StringsKt.contains(name, '=', false)) {
                            return "设备名不能包含 ; & = ：" + name;
                        }
                    }
                    // MAC and name lists must pair up one to one. For example, two black_macs with
                    // one black_names entry fail even when every entry is well formed.
                    if (macs.size() != names.size()) {
                        return TextHelpers.builderFiveArgs(macs.size(), "MAC 列表与名称列表数量必须一致（", macKey, "=", ", ").append(nameKey).append("=").append(names.size()).append("）").toString();
                    }
                }
                return null;
            }
            case 28: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object value = params.get("value");
                // Same as variant 4 but under the LTE band-lock key.
                String bandLock = value == null ? "" : value.toString();
                return Collections.singletonMap("lte_band_lock", bandLock);
            }
            default: {
                Map<String, Object> params = (Map) obj;
                params.getClass();
                Object timeValue = params.get("time");
                String time = timeValue == null ? null : timeValue.toString();
                // A missing time is valid, matching the "00:00" default in variant 26.
                if (time == null) {
                    return null;
                }
                String trimmed = StringsKt.trim(time).toString();
                // The anchored pattern means find succeeds only when the whole trimmed string
                // matches: one or two hour digits and exactly two minute digits. So "7:05" passes,
                // "7:5" gets the format message, and "24:00" matches but gets the out-of-range
                // message.
                Matcher matcher = Pattern.compile("^(\\d{1,2}):(\\d{2})$").matcher(trimmed);
                matcher.getClass();
                MatchResult match = new Regex(matcher.pattern().pattern()).find(trimmed, 0);
                if (match == null) {
                    return "时间格式必须是 HH:mm";
                }
                if (Integer.parseInt(match.getGroupValues().get(1)) <= 23 && Integer.parseInt(match.getGroupValues().get(2)) <= 59) {
                    return null;
                }
                return "时间超出范围";
            }
        }
    }
}
