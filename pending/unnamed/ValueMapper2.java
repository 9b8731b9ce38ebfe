/*
 * Packs thirty small one-argument functions into one Function1, chosen by the kind number passed
 * at construction, and each casts its argument to the type its case expects. The cases cover file
 * and name mapping, configuration flag setting, host locality checks, hex and key=value
 * formatting, whitespace collapsing and percent decoding, pair and range projections, and database
 * reads delegated to DAO helpers. kind is the only field, so nothing carries over between calls.
 */
package unnamed;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import com.hierynomus.msfscc.fileinformation.FileDirectoryQueryableInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.garmevel.core.database.MemoryHistoryDao_Impl;
import com.garmevel.core.database.SignalDao_Impl;
import com.garmevel.core.database.SmsBlockedLogDao_Impl;
import com.garmevel.notify.NotificationDispatcher;

import java.io.File;
import java.net.InetAddress;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ValueMapper2 implements Function1 {
    /**
     * Fixed at construction; values 0 to 28 pick a case, and any other value runs the blocked-log
     * query in default.
     */
    public final int kind;

    public ValueMapper2(int i) {
        kind = i;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return ((File) value).getName();
            case 1:
                String name = (String) value;
                name.getClass();
                // Lower-cases the text after the dot, or the empty string when there is no dot,
                // and tests it against mediaExtensions: "clip.MP4" yields "mp4".
                return MediaAccessService.mediaExtensions.contains(StringsKt.substringAfter('.', name, "").toLowerCase(Locale.ROOT));
            case 2:
                String text = (String) value;
                // Always returns "?", whatever the text.
                return "?";
            case 3:
                // Cases 3, 23, 24, 28 and default pass the connection straight to a DAO helper and
                // return its result.
                return MemoryHistoryDao_Impl.queryHistory((DbConnection) value);
            case 4:
                return NotificationDispatcher.resolve((String) value);
            case 5:
                FlagsConfig flagsConfig = (FlagsConfig) value;
                flagsConfig.getClass();
                // Cases 5 and 9 set the same two flags, while case 7 sets lenient in place of
                // enabled; each returns Unit.
                flagsConfig.tolerant = true;
                flagsConfig.enabled = true;
                return Unit.INSTANCE;
            case 6:
                String address = (String) value;
                address.getClass();
                // true for loopback, site-local or link-local hosts; false when the lookup fails
                Object result;
                try {
                    // A host name, unlike a literal address, makes getByName perform a resolution,
                    // so this case can block.
                    InetAddress byName = InetAddress.getByName(address);
                    result = byName.isLoopbackAddress() || byName.isSiteLocalAddress() || byName.isLinkLocalAddress();
                } catch (Throwable th) {
                    // Any failure, resolution errors included, is wrapped here and then turned
                    // into false below.
                    result = new Result.Failure(th);
                }
                if (result instanceof Result.Failure) {
                    result = Boolean.FALSE;
                }
                return result;
            case 7:
                FlagsConfig flagsConfig2 = (FlagsConfig) value;
                flagsConfig2.getClass();
                flagsConfig2.lenient = true;
                flagsConfig2.tolerant = true;
                return Unit.INSTANCE;
            case 8:
                byte byteValue = ((java.lang.Byte) value).byteValue();
                // Formats the byte as two lowercase hex digits, treating negatives as unsigned, so
                // -1 gives "ff" and 10 gives "0a"; case 14 does the same.
                return String.format("%02x", Arrays.copyOf(new Object[]{java.lang.Byte.valueOf(byteValue)}, 1));
            case 9:
                FlagsConfig flagsConfig3 = (FlagsConfig) value;
                flagsConfig3.getClass();
                flagsConfig3.tolerant = true;
                flagsConfig3.enabled = true;
                return Unit.INSTANCE;
            case 10:
                Pair pair2 = (Pair) value;
                pair2.getClass();
                String key = TextCodec.normalize((String) pair2.first);
                String obj = (String) pair2.second;
                // Normalizes both parts and joins them as key=value; a null value yields the
                // normalized key alone.
                return obj != null ? ProductAndChecksumSensor.concat(key, "=", TextCodec.normalize(obj)) : key;
            case 11:
                String name2 = (String) value;
                name2.getClass();
                return TextCodec.normalize(name2);
            case 12:
                // Keeps ranges that are not excluded; case 26 does the same after a null check.
                return !((RangeInfo) value).excluded;
            case 13:
                // Locale.ROOT keeps lower-casing independent of the device locale; case 27 repeats
                // this.
                String str = ((RangeInfo) value).name.toLowerCase(Locale.ROOT);
                str.getClass();
                return str;
            case 14:
                byte byteValue2 = ((java.lang.Byte) value).byteValue();
                return String.format("%02x", Arrays.copyOf(new Object[]{java.lang.Byte.valueOf(byteValue2)}, 1));
            case 15:
                String input = (String) value;
                input.getClass();
                String trimmed = StringsKt.trim(input).toString();
                Pattern pattern = Pattern.compile("\\s+");
                // Trims, then collapses each whitespace run to one space, so two spaces, "a", a
                // tab and "b" become "a b".
                String collapsed = pattern.matcher(trimmed).replaceAll(" ");
                collapsed.getClass();
                return collapsed;
            case 16:
                String encoded = (String) value;
                encoded.getClass();
                String decoded = "";
                // Empty input returns the empty string without normalizing.
                if (encoded.length() != 0) {
                    DateTimeFormatter formatter = TextCodec.dateFormatter;
                    // percent-decode; malformed escapes are kept as literal characters
                    ArrayList bytes = new ArrayList<>();
                    int index = 0;
                    while (index < encoded.length()) {
                        if (encoded.charAt(index) == '%') {
                            int end = index + 2;
                            // An escape needs two characters after the '%': "%41" becomes byte
                            // 0x41, while "%4" at the end or "%zz" fall through and are copied
                            // literally.
                            if (end < encoded.length()) {
                                int high = Character.digit(encoded.charAt(index + 1), 16);
                                int low = Character.digit(encoded.charAt(end), 16);
                                if (high >= 0 && low >= 0) {
                                    // The high digit is shifted four bits left and then OR-ed with
                                    // the low one.
                                    bytes.add(java.lang.Byte.valueOf((byte) (low | high << 4)));
                                    index += 3;
                                    continue;
                                }
                            }
                        }
                        // Literal characters are encoded with the same charset later used to
                        // decode all collected bytes, so escaped and literal bytes are decoded
                        // together in one pass.
                        byte[] charBytes = String.valueOf(encoded.charAt(index)).getBytes(CharsetHolder.charset);
                        charBytes.getClass();
                        for (byte single : charBytes) {
                            bytes.add(java.lang.Byte.valueOf(single));
                        }
                        index++;
                    }
                    decoded = TextCodec.normalize(new String(CollectionsKt.toByteArray(bytes), CharsetHolder.charset));
                }
                return decoded;
            case 17:
                Pair pair22 = (Pair) value;
                pair22.getClass();
                // Cases 17 and 18 return the first or the second pair element as a Comparable, and
                // fail with ClassCastException if it is not one.
                return (Comparable) pair22.first;
            case 18:
                Pair pair23 = (Pair) value;
                pair23.getClass();
                return (Comparable) pair23.second;
            case 19:
                Pair pair24 = (Pair) value;
                pair24.getClass();
                // String concatenation prints a null element as "null".
                return pair24.first + "=" + pair24.second;
            case 20:
                ItemSequence sequence = (ItemSequence) value;
                sequence.getClass();
                return sequence.iterator();
            case 21:
                return value;
            case 22:
                // True only for a null argument.
                return Boolean.valueOf(value == null);
            case 23:
                return SignalDao_Impl.querySignals((DbConnection) value);
            case 24:
                return SignalDao_Impl.loadSignals((DbConnection) value);
            case 25:
                FileDirectoryQueryableInformation fileDirectoryQueryableInformation = (FileIdBothDirectoryInformation) value;
                // Filters out the "." and ".." directory entries and keeps every other name.
                return Boolean.valueOf(!Intrinsics.areEqual(fileDirectoryQueryableInformation.getFileName(), ".") && !Intrinsics.areEqual(fileDirectoryQueryableInformation.getFileName(), ".."));
            case 26:
                RangeInfo rangeInfo = (RangeInfo) value;
                rangeInfo.getClass();
                return !rangeInfo.excluded;
            case 27:
                RangeInfo rangeInfo2 = (RangeInfo) value;
                rangeInfo2.getClass();
                String str2 = rangeInfo2.name.toLowerCase(Locale.ROOT);
                str2.getClass();
                return str2;
            case 28:
                return SmsBlockedLogDao_Impl.loadBlockedLogs((DbConnection) value);
            default:
                // Runs for every kind not matched above, negatives included.
                return SmsBlockedLogDao_Impl.queryBlockedLogs((DbConnection) value);
        }
    }
}
