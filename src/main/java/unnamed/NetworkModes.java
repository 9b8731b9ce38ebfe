/*
 * Translates network mode names. displayName turns the six known mode keys into short labels, and
 * normalizeMode folds many spellings of a mode onto one canonical value.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import java.util.Locale;
import java.util.Map;

public abstract class NetworkModes {
    static {
        CollectionsKt.listOf(new String[]{"AUTO", "LTE_AND_5G", "5G_ONLY", "WCDMA_AND_LTE", "ONLY_LTE", "WCDMA_ONLY"});
    }

    public static final Map DISPLAY_NAMES = MapsKt.mapOf(new Pair("AUTO", "5G/4G/3G"), new Pair("LTE_AND_5G", "5G NSA"), new Pair("5G_ONLY", "5G SA"), new Pair("WCDMA_AND_LTE", "4G/3G"), new Pair("ONLY_LTE", "仅4G"), new Pair("WCDMA_ONLY", "仅3G"));

    public static String displayName(String str) {
        String str2 = (String) DISPLAY_NAMES.get(str);
        // An unknown key, such as "GSM", comes back unchanged rather than as null.
        return str2 == null ? str : str2;
    }

    public static String normalizeMode(String str) {
        // Uppercasing with the root locale makes the match ignore case and not depend on the
        // device language, so "lte_only" gives "Only_LTE".
        String upperCase = str.toUpperCase(Locale.ROOT);
        String str2 = "WL_AND_5G";
        switch (upperCase) {
            case "4G_ONLY":
            case "ONLY_LTE":
            case "LTE_ONLY":
                return "Only_LTE";
            case "5G_NSA":
            case "LTE_NR5G":
            case "LTE_AND_NR5G":
            case "LTE_AND_5G":
            case "NR5G_NSA":
                return "LTE_AND_5G";
            case "5G_ONLY":
            case "5G_SA":
            case "NR5G_ONLY":
            case "ONLY_5G":
            case "ONLY_NR5G":
                return "Only_5G";
            // Both "AUTO" and "WCDMA_AND_LTE_AND_5G" map to "WL_AND_5G".
            case "AUTO":
            case "WL_AND_5G":
            case "WCDMA_AND_LTE_AND_5G":
                return str2;
            case "LTE_WCDMA":
            case "WCDMA_AND_LTE":
                return "WCDMA_AND_LTE";
            case "ONLY_WCDMA":
            case "WCDMA_ONLY":
                return "Only_WCDMA";
            // Input that is not recognised comes back in its original case, not uppercased.
            default:
                return str;
        }
    }
}
