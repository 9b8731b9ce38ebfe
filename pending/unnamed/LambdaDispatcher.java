package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.Unit;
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
 * mismatched kind and input throw ClassCastException. Kinds 10, 11, 12 and 13 are created by cases
 * 18, 14 and 9, so those numbers must stay matched.
 */
public final class LambdaDispatcher implements Function1 {
   public final int kind;

   public LambdaDispatcher(int kind) {
      this.kind = kind;
   }

   /**
    * The receiver is not stored; only kind affects behaviour.
    */
   public LambdaDispatcher(Object receiver, int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object input) {
      String suffix = null;
      String empty = "";
      boolean noValue = false;
      Unit unit = Unit.INSTANCE;
      // Any kind with no case of its own, including negatives, falls to the default File.isFile
      // check.
      switch(this.kind) {
      case 0:
         CIOEngineConfig engineConfig = (CIOEngineConfig)input;
         engineConfig.getClass();
         LambdaWrapper endpointBlock = new LambdaWrapper(engineConfig, 26);
         CIOEngineConfigKt.endpoint(engineConfig, endpointBlock);
         return unit;
      case 1:
         Object[] byteArgs = new Object[1];
         Byte byteValue = (Byte)input;
         byteArgs[0] = byteValue;
         byteValue.byteValue();
         // With %x, Formatter treats a negative Byte as unsigned, so (byte)-1 gives "ff" and 10
         // gives "0a", always two digits. Cases 5, 7 and 19 match this one.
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
         // Concatenation turns a null key or value into "null", e.g. ("a", null) gives "a=null".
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
      case 9:
         NettyApplicationEngine.Configuration nettyConfig = (NettyApplicationEngine.Configuration)input;
         nettyConfig.getClass();
         // One thread each for accepting, I/O and call handling; a response write may take up to
         // 120 seconds.
         nettyConfig.setConnectionGroupSize(1);
         nettyConfig.setWorkerGroupSize(1);
         nettyConfig.setCallGroupSize(1);
         nettyConfig.setResponseWriteTimeoutSeconds(120);
         nettyConfig.setConfigureBootstrap(new LambdaDispatcher(13));
         return unit;
      case 10:
         CompressionEncoderBuilder gzipBuilder = (CompressionEncoderBuilder)input;
         gzipBuilder.getClass();
         // Gzip priority 1.0 beats deflate's 0.5 when a client accepts both. Bodies under 1024
         // bytes and types not listed are sent uncompressed.
         gzipBuilder.setPriority(1.0D);
         ConfigKt.minimumSize(gzipBuilder, 1024L);
         ContentType.Application gzipApplication = ContentType.Application.INSTANCE;
         ContentType gzipJavaScript = gzipApplication.getJavaScript();
         ContentType.Text gzipText = ContentType.Text.INSTANCE;
         ContentType gzipCss = gzipText.getCSS();
         ContentType gzipJson = gzipApplication.getJson();
         ContentType gzipSvg = ContentType.Image.INSTANCE.getSVG();
         ContentType gzipHtml = gzipText.getHtml();
         ContentType gzipWoff2 = ContentType.Font.INSTANCE.getWoff2();
         ContentType[] gzipTypes = new ContentType[]{gzipJavaScript, gzipCss, gzipJson, gzipSvg, gzipHtml, gzipWoff2};
         ConfigKt.matchContentType(gzipBuilder, gzipTypes);
         return unit;
      case 11:
         CompressionEncoderBuilder deflateBuilder = (CompressionEncoderBuilder)input;
         deflateBuilder.getClass();
         deflateBuilder.setPriority(0.5D);
         ConfigKt.minimumSize(deflateBuilder, 1024L);
         ContentType.Application deflateApplication = ContentType.Application.INSTANCE;
         ContentType deflateJavaScript = deflateApplication.getJavaScript();
         ContentType.Text deflateText = ContentType.Text.INSTANCE;
         ContentType deflateCss = deflateText.getCSS();
         ContentType deflateJson = deflateApplication.getJson();
         ContentType deflateSvg = ContentType.Image.INSTANCE.getSVG();
         ContentType deflateHtml = deflateText.getHtml();
         ContentType deflateWoff2 = ContentType.Font.INSTANCE.getWoff2();
         ContentType[] deflateTypes = new ContentType[]{deflateJavaScript, deflateCss, deflateJson, deflateSvg, deflateHtml, deflateWoff2};
         ConfigKt.matchContentType(deflateBuilder, deflateTypes);
         return unit;
      case 12:
         t21 jsonBuilder = (t21)input;
         jsonBuilder.getClass();
         // Kind 12 is passed in by case 14 when it registers JSON.
         jsonBuilder.f = false;
         jsonBuilder.d = true;
         jsonBuilder.c = true;
         jsonBuilder.a = true;
         return unit;
      case 13:
         ServerBootstrap bootstrap = (ServerBootstrap)input;
         bootstrap.getClass();
         ChannelOption backlogOption = ChannelOption.SO_BACKLOG;
         Integer backlog = 128;
         // Backlog of 128 pending connections on the listening socket; SO_REUSEADDR lets a restart
         // bind while old sockets sit in TIME_WAIT.
         bootstrap.option(backlogOption, backlog);
         ChannelOption reuseOption = ChannelOption.SO_REUSEADDR;
         Boolean enabled = true;
         bootstrap.option(reuseOption, enabled);
         ChannelOption keepAliveOption = ChannelOption.SO_KEEPALIVE;
         // Options below apply to each accepted connection. TCP_NODELAY turns off Nagle batching,
         // and both socket buffers are 32 KiB.
         bootstrap.childOption(keepAliveOption, enabled);
         ChannelOption noDelayOption = ChannelOption.TCP_NODELAY;
         bootstrap.childOption(noDelayOption, enabled);
         ChannelOption receiveOption = ChannelOption.SO_RCVBUF;
         Integer bufferSize = 32768;
         bootstrap.childOption(receiveOption, bufferSize);
         ChannelOption sendOption = ChannelOption.SO_SNDBUF;
         bootstrap.childOption(sendOption, bufferSize);
         ChannelOption allocatorOption = ChannelOption.ALLOCATOR;
         UnpooledByteBufAllocator allocator = UnpooledByteBufAllocator.DEFAULT;
         // Accepted channels use unpooled buffers rather than a pooled allocator.
         bootstrap.childOption(allocatorOption, allocator);
         return unit;
      case 14:
         ContentNegotiationConfig negotiationConfig = (ContentNegotiationConfig)input;
         negotiationConfig.getClass();
         JsonSupportKt.json(negotiationConfig, pz0.G(new LambdaDispatcher(12)),
               ContentTypesKt.withCharset(ContentType.Application.INSTANCE.getJson(), to.a));
         return unit;
      case 15:
         WebSockets.WebSocketOptions socketOptions = (WebSockets.WebSocketOptions)input;
         socketOptions.getClass();
         long pingMillis;
         Duration duration = Duration.ofSeconds(15L);
         if (duration != null) {
            pingMillis = duration.toMillis();
         } else {
            pingMillis = 0L;
         }

         // Pings every 15000 ms; after 30000 ms without a response the connection times out.
         socketOptions.setPingPeriodMillis(pingMillis);
         Duration timeout = Duration.ofSeconds(30L);
         timeout.getClass();
         long millis = timeout.toMillis();
         socketOptions.setTimeoutMillis(millis);
         // Frames over 65536 bytes are rejected; outgoing frames are not masked.
         socketOptions.setMaxFrameSize(65536L);
         socketOptions.setMasking(false);
         KotlinxWebsocketSerializationConverter converter = new KotlinxWebsocketSerializationConverter(n21.d);
         socketOptions.setContentConverter(converter);
         return unit;
      case 16:
         CORSConfig corsConfig = (CORSConfig)input;
         corsConfig.getClass();
         // Any origin is accepted; only these four methods and five headers pass a preflight
         // check.
         corsConfig.anyHost();
         HttpMethod.Companion methods = HttpMethod.Companion;
         corsConfig.allowMethod(methods.getGet());
         corsConfig.allowMethod(methods.getPost());
         corsConfig.allowMethod(methods.getPut());
         corsConfig.allowMethod(methods.getDelete());
         HttpHeaders headers = HttpHeaders.INSTANCE;
         corsConfig.allowHeader(headers.getAuthorization());
         corsConfig.allowHeader(headers.getContentType());
         // Custom headers must be listed here, or browsers block cross-origin requests that send
         // them.
         corsConfig.allowHeader("X-Timestamp");
         corsConfig.allowHeader("X-Nonce");
         corsConfig.allowHeader("X-Signature");
         return unit;
      case 17:
         StatusPagesConfig statusConfig = (StatusPagesConfig)input;
         statusConfig.getClass();
         ServiceExceptionHandler validationHandler = new ServiceExceptionHandler(3, null, 4);
         q72 reflection = p72.a;
         // Three specific exception types get their own handlers; the Throwable entry covers every
         // other exception.
         statusConfig.exception(reflection.b(ValidationException2.class), validationHandler);
         ServiceExceptionHandler deviceHandler = new ServiceExceptionHandler(3, null, 5);
         statusConfig.exception(reflection.b(DeviceException.class), deviceHandler);
         BadRequestStatusHandler badRequestHandler = new BadRequestStatusHandler(3, null);
         statusConfig.exception(reflection.b(BadRequestException.class), badRequestHandler);
         StatusPagesHandler fallbackHandler = new StatusPagesHandler(3, null);
         statusConfig.exception(reflection.b(Throwable.class), fallbackHandler);
         return unit;
      case 18:
         CompressionConfig compressionConfig = (CompressionConfig)input;
         compressionConfig.getClass();
         // Gzip takes its settings from kind 10 and deflate from kind 11.
         LambdaDispatcher gzipBlock = new LambdaDispatcher(10);
         ConfigKt.gzip(compressionConfig, gzipBlock);
         LambdaDispatcher deflateBlock = new LambdaDispatcher(11);
         ConfigKt.deflate(compressionConfig, deflateBlock);
         return unit;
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
         // Negation of isDirectory, so a path that does not exist also returns true.
         return dir ^ true;
      case 21:
         File namedFile = (File)input;
         String fileName = namedFile.getName();
         fileName.getClass();
         Locale root = Locale.ROOT;
         // Locale.ROOT keeps the result independent of the device locale, e.g. Turkish rules for
         // "I".
         String lowercase = fileName.toLowerCase(root);
         lowercase.getClass();
         return lowercase;
      case 22:
         MailRecord record = (MailRecord)input;
         return MailSendRecordDao_Impl.runDeleteAll(record);
      case 23:
         Pair pair = (Pair)input;
         pair.getClass();
         String first = (String)pair.e;
         String second = (String)pair.f;
         // Both values are escaped before being put in the row; the label column is fixed at 76px.
         String escapeHtml = ChannelStyles.escapeHtml(first);
         String escapeHtml2 = ChannelStyles.escapeHtml(second);
         String rowContent = "\n            <tr>\n              <td style=\"padding:3px 0;width:76px;color:#8a9099;font-size:12px;line-height:18px;vertical-align:top;\">"
               + escapeHtml
               + "</td>\n              <td style=\"padding:3px 0;color:#3c4149;font-size:12px;line-height:18px;\">"
               + escapeHtml2 + "</td>\n            </tr>\n            ";
         return du2.u(rowContent);
      case 24:
         String untrimmed = (String)input;
         untrimmed.getClass();
         String trimmed = cu2.H0(untrimmed).toString();
         return trimmed;
      case 25:
         String candidateText = (String)input;
         candidateText.getClass();
         // Only the empty string gives false.
         boolean notEmpty = candidateText.length() > 0 ? true : noValue;
         return notEmpty;
      case 26:
         String entryText = (String)input;
         Map colors = ChannelStyles.channelColors;
         entryText.getClass();
         // split "label: amount" at the first colon
         int colon = cu2.Y(entryText, ':', 0, 6);
         String label;
         // A colon at index 0, e.g. ":5", leaves the whole text as label with an empty amount.
         if (colon > 0) {
            label = cu2.H0(entryText.substring(0, colon)).toString();
         } else {
            label = entryText;
         }

         String amount;
         if (colon > 0) {
            amount = cu2.H0(entryText.substring(colon + 1)).toString();
         } else {
            amount = "";
         }

         // Labels with no entry in metricLabels are kept as written.
         String mappedLabel = (String)ChannelStyles.metricLabels.get(label);
         if (mappedLabel != null) {
            label = mappedLabel;
         }

         v72 pattern = ChannelStyles.parenPattern;
         pattern.getClass();
         amount.getClass();
         Matcher matcher = pattern.e.matcher(amount);
         matcher.getClass();
         lg1 match = t43.c(matcher, 0, amount);
         // Group 1 replaces the amount only when the pattern matches and that group is present;
         // otherwise the amount is kept.
         if (match != null) {
            String mainGroup = (String)((jg1)match.a()).get(1);
            if (mainGroup != null) {
               amount = mainGroup;
            }
         }

         String aTrim = cu2.H0(cu2.l0(cu2.H0(amount).toString(), "used")).toString();
         if (match != null) {
            String noteGroup = (String)((jg1)match.a()).get(2);
            if (noteGroup != null) {
               suffix = cu2.H0(noteGroup).toString();
            }
         }

         // With no match or no group 2 the note is empty and no span is emitted.
         if (suffix == null) {
            suffix = "";
         }

         String note;
         if (suffix.length() != 0) {
            String escapeHtml3 = ChannelStyles.escapeHtml(suffix);
            // The note is escaped and wrapped in full-width parentheses.
            note = StringFormatKt.concatThree("<span style=\"color:#a0a6ad;\">（", escapeHtml3, "）</span>");
         } else {
            note = empty;
         }

         String escapeHtml4 = ChannelStyles.escapeHtml(label);
         String escapeHtml5 = ChannelStyles.escapeHtml(aTrim);
         // Label and amount are escaped; each cell is 50% wide, so a row holds two.
         String cellContent = TextHelpers.builderFromFive("\n                <td width=\"50%\" valign=\"top\" style=\"padding:3px 0;font-size:12px;line-height:20px;white-space:nowrap;\">\n                  <span style=\"color:#8a9099;\">", escapeHtml4, "</span>\n                  <span style=\"color:#3c4149;font-weight:600;\">&nbsp;", escapeHtml5, "</span>\n                  ").append(note).append("\n                </td>\n                ").toString();
         String cell = du2.u(cellContent);
         return cell;
      case 27:
         List cells = (List)input;
         cells.getClass();
         String joined = vq.t1(cells, "", null, null, null, 62);
         // Exactly one cell gets an empty 50% cell to keep two columns; any other count, zero
         // included, gets no padding.
         if (cells.size() == 1) {
            empty = "<td width=\"50%\"></td>";
         }

         String fullRow = TextHelpers.concatFour("<tr>", joined, empty, "</tr>");
         return fullRow;
      case 28:
         long elapsedMillis = (Long)input;
         // Integer division truncates: 1999 gives "1s", 999 gives "0s", -1500 gives "-1s".
         return elapsedMillis / 1000L + "s";
      default:
         File candidate = (File)input;
         boolean file = candidate.isFile();
         return Boolean.valueOf(file);
      }
   }
}
