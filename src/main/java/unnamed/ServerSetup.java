package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Reflection;
import kotlin.text.Charsets;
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
import java.time.Duration;

/**
 * The server's setup blocks, one per kind: the Netty engine (9, with its bootstrap 13), JSON content
 * negotiation (14, with its Json builder 12), WebSockets (15), CORS (16), StatusPages (17) and
 * compression (18, with gzip 10 and deflate 11). Each block casts input to the config it expects.
 */
public final class ServerSetup implements Function1 {
   public final int kind;

   public ServerSetup(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object input) {
      Unit unit = Unit.INSTANCE;
      switch(this.kind) {
      case 9:
         NettyApplicationEngine.Configuration nettyConfig = (NettyApplicationEngine.Configuration)input;
         nettyConfig.getClass();
         // One thread each for accepting, I/O and call handling; a response write may take up to
         // 120 seconds.
         nettyConfig.setConnectionGroupSize(1);
         nettyConfig.setWorkerGroupSize(1);
         nettyConfig.setCallGroupSize(1);
         nettyConfig.setResponseWriteTimeoutSeconds(120);
         nettyConfig.setConfigureBootstrap(new ServerSetup(13));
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
         JsonBuilder jsonBuilder = (JsonBuilder)input;
         jsonBuilder.getClass();
         // Kind 12 is passed in by case 14 when it registers JSON.
         jsonBuilder.setPrettyPrint(false);
         jsonBuilder.setLenient(true);
         jsonBuilder.setIgnoreUnknownKeys(true);
         jsonBuilder.setEncodeDefaults(true);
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
         JsonSupportKt.json(negotiationConfig, JsonKt.Json(Json.Default, new ServerSetup(12)),
               ContentTypesKt.withCharset(ContentType.Application.INSTANCE.getJson(), Charsets.UTF_8));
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
         KotlinxWebsocketSerializationConverter converter = new KotlinxWebsocketSerializationConverter(Json.Default);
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
         // Three specific exception types get their own handlers; the Throwable entry covers every
         // other exception.
         statusConfig.exception(Reflection.getOrCreateKotlinClass(ValidationException2.class), validationHandler);
         ServiceExceptionHandler deviceHandler = new ServiceExceptionHandler(3, null, 5);
         statusConfig.exception(Reflection.getOrCreateKotlinClass(DeviceException.class), deviceHandler);
         BadRequestStatusHandler badRequestHandler = new BadRequestStatusHandler(3, null);
         statusConfig.exception(Reflection.getOrCreateKotlinClass(BadRequestException.class), badRequestHandler);
         StatusPagesHandler fallbackHandler = new StatusPagesHandler();
         statusConfig.exception(Reflection.getOrCreateKotlinClass(Throwable.class), fallbackHandler);
         return unit;
      case 18:
         CompressionConfig compressionConfig = (CompressionConfig)input;
         compressionConfig.getClass();
         // Gzip takes its settings from kind 10 and deflate from kind 11.
         ServerSetup gzipBlock = new ServerSetup(10);
         ConfigKt.gzip(compressionConfig, gzipBlock);
         ServerSetup deflateBlock = new ServerSetup(11);
         ConfigKt.deflate(compressionConfig, deflateBlock);
         return unit;
      default:
         throw new IllegalArgumentException("no setup block of kind " + this.kind);
      }
   }
}
