/*
 * Picks one small conversion by the caseId fixed at construction and applies it to invoke's single
 * argument, after casting the argument to the type that branch expects. Branches normalize JSON
 * primitives (non-blank text, trimmed long, recognized boolean words to "1" or "0"), format a byte
 * as hex, quote a string, keep up, non-loopback interfaces and IPv4 addresses, parse the "cpu "
 * line into longs, and configure JSON builders and an HTTP client. Case 28 creates a nested
 * instance with case 29, and that instance's calls run the default branch, which sets the
 * timeouts.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.ranges.IntRange;
import kotlin.sequences.SequencesKt;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import io.ktor.client.HttpClientConfig;
import io.ktor.client.plugins.HttpTimeout;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetworkProbe implements Function1 {

   /**
    * Chosen once at construction; every invoke switches on it, so one instance always performs the
    * same conversion.
    */
   public final int caseId;

   public NetworkProbe(int caseId) {
      this.caseId = caseId;
   }

   @Override
   public final Object invoke(Object arg) {
      Unit unit = Unit.INSTANCE;
      switch(this.caseId) {
      case 2: {
         JsonElement element = (JsonElement)arg;
         // getClass only forces a NullPointerException on a null argument; the element itself is
         // returned unchanged.
         element.getClass();
         return element;
      }
      case 3: {
         JsonElement element = (JsonElement)arg;
         element.getClass();
         // getJsonPrimitive fails for arrays and objects, and getContentOrNull gives null for a
         // JSON null.
         String content = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(element));
         // Content is wrapped only when it is non-null and isBlank returns false; otherwise the
         // result is null.
         return content != null && !StringsKt.isBlank(content) ? JsonElementKt.JsonPrimitive(content) : null;
      }
      case 4: {
         JsonElement element = (JsonElement)arg;
         element.getClass();
         Object result = null;
         String content = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(element));
         String trimmed = null;
         if (content != null) {
            trimmed = StringsKt.trim(content).toString();
         }

         if (trimmed != null) {
            // Example: " 42 " trims to "42" and becomes the long primitive 42, while "4.2" or ""
            // make toLongOrNull return null, so the result stays null.
            Number number = StringsKt.toLongOrNull(trimmed, 10);
            if (number != null) {
               result = JsonElementKt.JsonPrimitive(number.longValue());
            }
         }

         return result;
      }
      case 5: {
         JsonElement element = (JsonElement)arg;
         element.getClass();
         String content = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(element));
         String v = null;
         if (content != null) {
            v = StringsKt.trim(content).toString();
         }

         if (v != null) {
            // Matching ignores case and uses the trimmed text; the true list is scanned first, so
            // a word found in both lists yields "1", and text in neither list, or a JSON null,
            // yields null.
            List trueVals = BooleanStrings.trueValues;
            if (!trueVals.isEmpty()) {
               Iterator iterator = trueVals.iterator();
               while (iterator.hasNext()) {
                  if (StringsKt.equals((String)iterator.next(), v, true)) {
                     return JsonElementKt.JsonPrimitive("1");
                  }
               }
            }

            List falseVals = BooleanStrings.falseValues;
            if (!falseVals.isEmpty()) {
               Iterator iterator = falseVals.iterator();
               while (iterator.hasNext()) {
                  if (StringsKt.equals((String)iterator.next(), v, true)) {
                     return JsonElementKt.JsonPrimitive("0");
                  }
               }
            }
         }

         return null;
      }
      case 6: {
         Byte value = (Byte)arg;
         value.byteValue();
         // %02x on a Byte prints its unsigned low byte, so -1 gives "ff" and 10 gives "0a".
         return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
      }
      case 8: {
         ((DeviceContext)arg).getClass();
         // The result is a fixed string whatever the context holds; the cast and getClass only
         // reject a wrong type or null.
         return "zte-f50";
      }
      case 9: {
         ((DeviceContext)arg).getClass();
         DeviceDefaults defaults = DeviceDefaults.INSTANCE;
         return "zte-f50 / zte-goform";
      }
      case 10: {
         String text = (String)arg;
         text.getClass();
         // Only double quotes are escaped, case-sensitively: a"b becomes "a\"b" with surrounding
         // quotes added.
         return "\"" + StringsKt.replace(text, "\"", "\\\"", false) + "\"";
      }
      case 11: {
         NetworkInterface networkInterface = (NetworkInterface)arg;
         try {
            // The SocketException these interface queries declare is rethrown unchecked because
            // invoke cannot declare it.
            return networkInterface.isUp() && !networkInterface.isLoopback();
         } catch (SocketException e) {
            throw sneakyThrow(e);
         }
      }
      case 12: {
         Enumeration<InetAddress> e = ((NetworkInterface)arg).getInetAddresses();
         e.getClass();
         // Exposes the address enumeration as a lazy Sequence that can be iterated only once.
         return SequencesKt.asSequence(CollectionsKt.iterator(e));
      }
      case 13: {
         InetAddress addr = (InetAddress)arg;
         boolean isIpv4 = false;
         if (!addr.isLoopbackAddress()) {
            String hostAddress = addr.getHostAddress();
            // An address counts as IPv4 when it is not loopback and its text has no colon, since
            // IPv6 text forms contain ':'.
            if (hostAddress != null && !StringsKt.contains(hostAddress, ':', false)) {
               isIpv4 = true;
            }
         }

         return isIpv4;
      }
      case 14: {
         InetAddress addr = (InetAddress)arg;
         return addr.getHostAddress();
      }
      case 15: {
         NetworkInterface networkInterface = (NetworkInterface)arg;
         try {
            // Same up and non-loopback test as case 11.
            return networkInterface.isUp() && !networkInterface.isLoopback();
         } catch (SocketException e) {
            throw sneakyThrow(e);
         }
      }
      case 16: {
         Enumeration<InetAddress> e = ((NetworkInterface)arg).getInetAddresses();
         e.getClass();
         return SequencesKt.asSequence(CollectionsKt.iterator(e));
      }
      case 17: {
         JsonBuilder builder = (JsonBuilder)arg;
         builder.getClass();
         // Compact output, unknown input keys ignored, and fields holding default values still
         // written.
         builder.setPrettyPrint(false);
         builder.setIgnoreUnknownKeys(true);
         builder.setEncodeDefaults(true);
         return unit;
      }
      case 18: {
         String stat = (String)arg;
         stat.getClass();
         rc1 lines = new rc1(stat);
         String cpuLine = null;

         // Takes the first element starting with "cpu " including the space, so per-core lines
         // such as "cpu0 ..." do not match.
         while (lines.hasNext()) {
            Object next = lines.next();
            if (StringsKt.startsWith((String)next, "cpu ", false)) {
               cpuLine = (String)next;
               break;
            }
         }

         if (cpuLine != null) {
            // Example: "cpu  10 20 30" becomes "10 20 30", which splits on whitespace runs into
            // [10, 20, 30].
            CharSequence line = StringsKt.trim(StringsKt.substringAfter(cpuLine, "cpu ", cpuLine)).toString();
            if (line != null) {
               Pattern compiledRegex = Pattern.compile("\\s+");
               compiledRegex.getClass();
               StringsKt.requireNonNegativeLimit(0);
               Matcher matcher = compiledRegex.matcher(line);
               Iterable tokens;
               // With no whitespace match the whole line is a single token; otherwise the pieces
               // between matches, plus the tail, are collected.
               if (!matcher.find()) {
                  tokens = CollectionsKt.listOf(line.toString());
               } else {
                  ArrayList parts = new ArrayList(10);
                  int startIndex = 0;

                  do {
                     parts.add(line.subSequence(startIndex, matcher.start()).toString());
                     startIndex = matcher.end();
                  } while (matcher.find());

                  parts.add(line.subSequence(startIndex, line.length()).toString());
                  tokens = parts;
               }

               ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(tokens, 10));
               for (Object token : tokens) {
                  Long value = StringsKt.toLongOrNull((String)token);
                  // A token that does not parse becomes 0 instead of being dropped, so each value
                  // keeps its position in the list.
                  values.add(value != null ? value.longValue() : 0L);
               }

               return values;
            }
         }

         // With no "cpu " line, CollectionsKt.emptyList() is returned.
         return CollectionsKt.emptyList();
      }
      case 19: {
         Byte value = (Byte)arg;
         value.byteValue();
         return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
      }
      case 20: {
         File file = (File)arg;
         // isDirectory is also false for a path that does not exist, so such paths are kept.
         return !file.isDirectory();
      }
      case 21: {
         String name = ((File)arg).getName();
         name.getClass();
         // Locale.ROOT keeps the result independent of the default locale, so "I" always becomes
         // "i".
         String lowerName = name.toLowerCase(Locale.ROOT);
         lowerName.getClass();
         return lowerName;
      }
      case 22: {
         String text = (String)arg;
         text.getClass();
         return StringsKt.trim(text).toString();
      }
      case 23: {
         String text = (String)arg;
         text.getClass();
         return new TunnelEntry(text);
      }
      case 24: {
         JsonBuilder builder = (JsonBuilder)arg;
         builder.getClass();
         // Case 27 sets the same two options in the opposite order, to the same effect.
         builder.setLenient(true);
         builder.setIgnoreUnknownKeys(true);
         return unit;
      }
      case 27: {
         JsonBuilder builder = (JsonBuilder)arg;
         builder.getClass();
         builder.setIgnoreUnknownKeys(true);
         builder.setLenient(true);
         return unit;
      }
      case 28: {
         HttpClientConfig config = (HttpClientConfig)arg;
         config.getClass();
         // The nested case 29 instance receives the timeout configuration; expectSuccess false
         // means non-2xx responses are returned rather than thrown.
         config.install(HttpTimeout.Plugin, new NetworkProbe(29));
         config.engine(new LambdaDispatcher(0));
         config.setExpectSuccess(false);
         return unit;
      }
      default: {
         HttpTimeout.HttpTimeoutCapabilityConfiguration timeout = (HttpTimeout.HttpTimeoutCapabilityConfiguration)arg;
         timeout.getClass();
         // Requests and socket reads time out after 10 seconds, connection setup after 5 seconds.
         timeout.setRequestTimeoutMillis(10_000L);
         timeout.setConnectTimeoutMillis(5_000L);
         timeout.setSocketTimeoutMillis(10_000L);
         return unit;
      }
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
