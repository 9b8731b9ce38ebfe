/*
 * Runs one small conversion, chosen by a kind number fixed at construction, on the single argument
 * it receives. The conversions cover hex-formatting a byte, logging a message under a fixed tag,
 * rendering a map entry as key=value, testing and naming files, building HTML table rows and cells
 * for a mail body, trimming and testing text, and formatting milliseconds as whole seconds. Each
 * case stands alone; the locals declared before the switch are the only state shared between
 * cases.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import androidx.sqlite.SQLiteConnection;
import com.garmevel.controller.notify.HttpNotifier;
import com.garmevel.core.database.MailSendRecordDao_Impl;

import io.ktor.client.HttpClientConfig;
import io.ktor.client.engine.cio.CIOEngineConfig;
import io.ktor.client.engine.cio.CIOEngineConfigKt;
import io.ktor.http.ContentType;
import io.ktor.http.ContentTypesKt;
import io.ktor.http.HttpHeaders;
import io.ktor.http.HttpMethod;
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter;
import io.ktor.serialization.kotlinx.json.JsonSupportKt;
import io.ktor.server.netty.NettyApplicationEngine;
import io.ktor.server.plugins.BadRequestException;
import io.ktor.server.plugins.compression.CompressionConfig;
import io.ktor.server.plugins.compression.CompressionEncoderBuilder;
import io.ktor.server.plugins.compression.ConfigKt;
import io.ktor.server.plugins.contentnegotiation.ContentNegotiationConfig;
import io.ktor.server.plugins.cors.CORSConfig;
import io.ktor.server.plugins.statuspages.StatusPagesConfig;
import io.ktor.server.websocket.WebSockets;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.ChannelOption;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonKt;

import java.io.File;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Each instance runs one block picked by kind; the block casts input to the type it expects, so a
 * mismatched kind and input throw ClassCastException. The server's setup kinds 9 to 18 are in
 * ServerSetup.
 */
public final class LambdaDispatcher implements Function1 {
   public final int kind;

   public LambdaDispatcher(int kind) {
      this.kind = kind;
   }

   /**
    * The receiver is ignored; only kind is kept.
    */
   public LambdaDispatcher(Object receiver, int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object input) {
      // Shared defaults: suffix starts null for case 26, empty becomes the filler cell in case 27,
      // and noValue supplies false in case 25.
      String suffix = null;
      String empty = "";
      boolean noValue = false;
      Unit unit = Unit.INSTANCE;
      switch(this.kind) {
      case 0:
         CIOEngineConfig engineConfig = (CIOEngineConfig)input;
         engineConfig.getClass();
         // Kind 26 is handed to LambdaWrapper along with the engine config, and the result is the
         // block passed to endpoint.
         LambdaWrapper endpointBlock = new LambdaWrapper(engineConfig, 26);
         CIOEngineConfigKt.endpoint(engineConfig, endpointBlock);
         return unit;
      case 1:
         Object[] byteArgs = new Object[1];
         Byte byteValue = (Byte)input;
         byteArgs[0] = byteValue;
         byteValue.byteValue();
         // Formatter writes a negative Byte as an unsigned 8-bit value, so 10 gives "0a" and -1
         // gives "ff", always two digits.
         String format = String.format("%02x", Arrays.copyOf(byteArgs, 1));
         return format;
      case 2:
         String clientMessage = (String)input;
         AppLog clientLogger = AppLog.logger;
         Charset charset = GoformClient2.CHARSET;
         AppLog.info("GoformClient", clientMessage);
         return unit;
      case 3:
         String writeMessage = (String)input;
         writeMessage.getClass();
         AppLog writeLogger = AppLog.logger;
         AppLog.info("GoformWrite", writeMessage);
         return unit;
      case 4:
         Map.Entry mapEntry = (Map.Entry)input;
         mapEntry.getClass();
         Object key = mapEntry.getKey();
         Object value = mapEntry.getValue();
         // Example: an entry with key "id" and value 5 gives "id=5"; a null key or value prints as
         // "null".
         String indexParameter = key + "=" + value;
         return indexParameter;
      case 5:
         Object[] byteArgs2 = new Object[1];
         Byte byteValue2 = (Byte)input;
         byteArgs2[0] = byteValue2;
         byteValue2.byteValue();
         String format2 = String.format("%02x", Arrays.copyOf(byteArgs2, 1));
         return format2;
      case 6:
         String wifiMessage = (String)input;
         wifiMessage.getClass();
         AppLog wifiLogger = AppLog.logger;
         AppLog.info("GoformWifi", wifiMessage);
         return unit;
      case 7:
         Object[] byteArgs3 = new Object[1];
         Byte byteValue3 = (Byte)input;
         byteArgs3[0] = byteValue3;
         byteValue3.byteValue();
         String format3 = String.format("%02x", Arrays.copyOf(byteArgs3, 1));
         return format3;
      case 8:
         HttpClientConfig clientConfig = (HttpClientConfig)input;
         return HttpNotifier.configureClient(clientConfig);
      case 19:
         Object[] byteArgs4 = new Object[1];
         Byte byteValue4 = (Byte)input;
         byteArgs4[0] = byteValue4;
         byteValue4.byteValue();
         String format4 = String.format("%02x", Arrays.copyOf(byteArgs4, 1));
         return format4;
      case 20:
         File entry = (File)input;
         boolean dir = entry.isDirectory();
         // XOR with true negates, so this is true for anything that is not a directory, including
         // paths that do not exist.
         return dir ^ true;
      case 21:
         File namedFile = (File)input;
         String fileName = namedFile.getName();
         fileName.getClass();
         Locale root = Locale.ROOT;
         // Locale.ROOT keeps the result independent of the device's default locale, which can
         // change how some letters lowercase.
         String lowercase = fileName.toLowerCase(root);
         lowercase.getClass();
         return lowercase;
      case 22:
         SQLiteConnection record = (SQLiteConnection)input;
         return MailSendRecordDao_Impl.runDeleteAll(record);
      case 23:
         Pair pair = (Pair)input;
         pair.getClass();
         String first = (String)pair.getFirst();
         String second = (String)pair.getSecond();
         // Both halves are HTML-escaped before they go into the two cells, so markup characters in
         // them show as text.
         String escapeHtml = ChannelStyles.escapeHtml(first);
         String escapeHtml2 = ChannelStyles.escapeHtml(second);
         String rowContent = "\n            <tr>\n              <td style=\"padding:3px 0;width:76px;color:#8a9099;font-size:12px;line-height:18px;vertical-align:top;\">"
               + escapeHtml
               + "</td>\n              <td style=\"padding:3px 0;color:#3c4149;font-size:12px;line-height:18px;\">"
               + escapeHtml2 + "</td>\n            </tr>\n            ";
         // trimIndent strips the common leading whitespace and the blank first and last lines of
         // the literal, leaving a compact row.
         return StringsKt.trimIndent(rowContent);
      case 24:
         String untrimmed = (String)input;
         untrimmed.getClass();
         String trimmed = StringsKt.trim(untrimmed).toString();
         return trimmed;
      case 25:
         String candidateText = (String)input;
         candidateText.getClass();
         // True for any string of length one or more, whitespace included.
         boolean notEmpty = candidateText.length() > 0 ? true : noValue;
         return notEmpty;
      case 26:
         String entryText = (String)input;
         Map colors = ChannelStyles.channelColors;
         entryText.getClass();
         // split "label: amount" at the first colon
         int colon = StringsKt.indexOf(entryText, ':', 0, false);
         String label;
         if (colon > 0) {
            label = StringsKt.trim(entryText.substring(0, colon)).toString();
         } else {
            label = entryText;
         }

         String amount;
         if (colon > 0) {
            amount = StringsKt.trim(entryText.substring(colon + 1)).toString();
         } else {
            amount = "";
         }

         // When metricLabels has an entry for the label, its value replaces the label; otherwise
         // the label is kept as written.
         String mappedLabel = (String)ChannelStyles.metricLabels.get(label);
         if (mappedLabel != null) {
            label = mappedLabel;
         }

         Regex pattern = ChannelStyles.parenPattern;
         pattern.getClass();
         amount.getClass();
         Matcher matcher = pattern.toPattern().matcher(amount);
         matcher.getClass();
         // With a match, group 1 replaces the amount and group 2 becomes the grey note; with no
         // match, the amount is used whole and there is no note.
         MatchResult match = pattern.find(amount, 0);
         if (match != null) {
            String mainGroup = (String)match.getGroupValues().get(1);
            if (mainGroup != null) {
               amount = mainGroup;
            }
         }

         // Example with no pattern match: "Storage: 5 GB used" gives label "Storage" and amount "5
         // GB"; an amount without a trailing "used" is only trimmed.
         String aTrim = StringsKt.trim(StringsKt.removeSuffix(StringsKt.trim(amount).toString(), "used")).toString();
         if (match != null) {
            String noteGroup = (String)match.getGroupValues().get(2);
            if (noteGroup != null) {
               suffix = StringsKt.trim(noteGroup).toString();
            }
         }

         if (suffix == null) {
            suffix = "";
         }

         String note;
         // The note goes in full-width parentheses and is added only when it is non-empty.
         if (suffix.length() != 0) {
            String escapeHtml3 = ChannelStyles.escapeHtml(suffix);
            note = "<span style=\"color:#a0a6ad;\">（" + escapeHtml3 + "）</span>";
         } else {
            note = empty;
         }

         String escapeHtml4 = ChannelStyles.escapeHtml(label);
         String escapeHtml5 = ChannelStyles.escapeHtml(aTrim);
         // Builds a half-width cell with a grey label and a bold amount, followed by the note if
         // there is one.
         String cellContent = TextHelpers.builderFromFive("\n                <td width=\"50%\" valign=\"top\" style=\"padding:3px 0;font-size:12px;line-height:20px;white-space:nowrap;\">\n                  <span style=\"color:#8a9099;\">", escapeHtml4, "</span>\n                  <span style=\"color:#3c4149;font-weight:600;\">&nbsp;", escapeHtml5, "</span>\n                  ").append(note).append("\n                </td>\n                ").toString();
         String cell = StringsKt.trimIndent(cellContent);
         return cell;
      case 27:
         List cells = (List)input;
         cells.getClass();
         // The cells are joined with no separator and no length limit, so the "..." truncation
         // marker never appears.
         String joined = CollectionsKt.joinToString(cells, "", "", "", -1, "...", null);
         // A single cell gets an empty 50% cell after it, so the row keeps two columns; an empty
         // list gives "<tr></tr>".
         if (cells.size() == 1) {
            empty = "<td width=\"50%\"></td>";
         }

         String fullRow = TextHelpers.concatFour("<tr>", joined, empty, "</tr>");
         return fullRow;
      case 28:
         long elapsedMillis = (Long)input;
         // Integer division drops the remainder: 1999 gives "1s" and 999 gives "0s".
         return elapsedMillis / 1000L + "s";
      default:
         // Any kind without its own case lands here and needs a File input; the boolean is boxed
         // for the Object return.
         File candidate = (File)input;
         boolean file = candidate.isFile();
         return Boolean.valueOf(file);
      }
   }
}
