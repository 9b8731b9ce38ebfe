/*
 * Static lookup tables for notification channels and dashboard metrics, plus an HTML escaper. Each
 * of 13 channel keys maps to a #rrggbb color and to a text label, and four metric names map to
 * labels. parenPattern splits a trailing parenthesized part off a label. All the tables are built
 * once, in the static initializer.
 */
package unnamed;

import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import java.util.Map;

public abstract class ChannelStyles
{
    /**
     * Keys are channel ids and values are CSS hex colors. download and speedtestResult share one
     * color.
     */
    public static final Map channelColors;
    public static final Map channelLabelsZh;
    /**
     * Maps four metric names to labels; CPU maps to itself.
     */
    public static final Map metricLabels;
    // Splits a label into its text and a trailing part in ASCII or full-width parentheses
    public static final Regex parenPattern;

    static {
        // channelColors and channelLabelsZh use the same 13 keys in the same order. A new channel
        // needs an entry, and a larger array, in both. A repeated key would keep only its last
        // value.
        final Pair[] colors = new Pair[13];
        final Pair smsColor = new Pair("sms", "#2563eb");
        final Pair verificationColor = new Pair("verification", "#7c3aed");
        final Pair alertColor = new Pair("alert", "#dc2626");
        final Pair connectivityColor = new Pair("connectivity", "#ef4444");
        final Pair traffic80Color = new Pair("traffic80", "#f59e0b");
        final Pair downloadColor = new Pair("download", "#0891b2");
        final Pair tunnelColor = new Pair("tunnel", "#db2777");
        final Pair eventsColor = new Pair("events", "#64748b");
        final Pair batteryColor = new Pair("battery", "#16a34a");
        final Pair testColor = new Pair("test", "#0f766e");
        final Pair speedtestResultColor = new Pair("speedtestResult", "#0891b2");
        final Pair trafficReportColor = new Pair("trafficReport", "#4f46e5");
        final Pair planExpiryColor = new Pair("planExpiry", "#b45309");
        colors[0] = smsColor;
        colors[1] = verificationColor;
        colors[2] = alertColor;
        colors[3] = connectivityColor;
        colors[4] = traffic80Color;
        colors[5] = downloadColor;
        colors[6] = tunnelColor;
        colors[7] = eventsColor;
        colors[8] = batteryColor;
        colors[9] = testColor;
        colors[10] = speedtestResultColor;
        colors[11] = trafficReportColor;
        colors[12] = planExpiryColor;
        // mapOf keeps insertion order, so iteration follows the array order.
        channelColors = MapsKt.mapOf(colors);
        final Pair[] labels = new Pair[13];
        final Pair smsLabel = new Pair("sms", "\u65b0\u77ed\u4fe1");
        final Pair verificationLabel = new Pair("verification", "\u9a8c\u8bc1\u7801");
        final Pair alertLabel = new Pair("alert", "\u9608\u503c\u544a\u8b66");
        final Pair connectivityLabel = new Pair("connectivity", "\u8fde\u63a5\u72b6\u6001");
        final Pair traffic80Label = new Pair("traffic80", "\u6d41\u91cf\u9884\u8b66");
        final Pair downloadLabel = new Pair("download", "\u4e0b\u8f7d\u4efb\u52a1");
        final Pair tunnelLabel = new Pair("tunnel", "\u96a7\u9053\u5f02\u5e38");
        final Pair eventsLabel = new Pair("events", "\u8bbe\u5907\u4e8b\u4ef6");
        final Pair batteryLabel = new Pair("battery", "\u7535\u6c60\u72b6\u6001");
        final Pair testLabel = new Pair("test", "\u8fde\u901a\u6027\u6d4b\u8bd5");
        final Pair speedtestResultLabel = new Pair("speedtestResult", "\u6d4b\u901f\u7ed3\u679c");
        final Pair trafficReportLabel = new Pair("trafficReport", "\u6d41\u91cf\u62a5\u544a");
        final Pair planExpiryLabel = new Pair("planExpiry", "\u5957\u9910\u5230\u671f");
        labels[0] = smsLabel;
        labels[1] = verificationLabel;
        labels[2] = alertLabel;
        labels[3] = connectivityLabel;
        labels[4] = traffic80Label;
        labels[5] = downloadLabel;
        labels[6] = tunnelLabel;
        labels[7] = eventsLabel;
        labels[8] = batteryLabel;
        labels[9] = testLabel;
        labels[10] = speedtestResultLabel;
        labels[11] = trafficReportLabel;
        labels[12] = planExpiryLabel;
        channelLabelsZh = MapsKt.mapOf(labels);
        metricLabels = MapsKt.mapOf(new Pair("Battery", "\u7535\u6c60"), new Pair("Memory", "\u5185\u5b58"), new Pair("CPU", "CPU"), new Pair("Uptime", "\u8fd0\u884c\u65f6\u957f"));
        // Group 1 is lazy and group 2 excludes closing parens, so only the last parenthesized part
        // at the end is taken. "Speed (Mbps)" gives "Speed " (trailing space kept) and "Mbps", and
        // "a(b)(c)" gives "a(b)" and "c". Trailing whitespace is allowed, any other trailing text
        // means no match, and ASCII and full-width parens may be mixed.
        parenPattern = new Regex("^(.*?)[\uff08(]([^\uff09)]*)[\uff09)]\\s*$");
    }

    /**
     * The ampersand is replaced first so that entities made by later steps are not escaped again.
     * For example, "<" becomes "&lt;", not "&amp;lt;". Single quotes are left as they are.
     */
    public static String escapeHtml(final String s) {
        // For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(s, "&", "&amp;", false), "<", "&lt;", false), ">", "&gt;", false), "\"", "&quot;", false);
    }
}
