/*
 * Builds and runs the embedded Ktor/Netty HTTP server and acts as the hub its handlers are built
 * from, since every service arrives through the constructor as a public property. The extension
 * functions below forward the pipeline context or session to a handler object created with this
 * controller, a shared RouteHandler, or the pairing guard. startServer creates the engine with the
 * request-body limit plugin and the routes. It reports success only after a loopback TCP connect
 * to the port completes. The failure paths and stopServer stop the engine and clear the one
 * mutable field, server; respondPairResult turns pairing outcomes into JSON replies.
 */
package unnamed

import android.content.Context
import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.api.websocket.admits
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.httpMethod
import io.ktor.server.request.uri
import io.ktor.server.response.ApplicationSendPipeline
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.util.pipeline.PipelineContext
import io.ktor.server.application.OnCallContext
import io.ktor.server.application.createApplicationPlugin
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.response.respond
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Every dependency is a public val, readable by any code that holds the controller; the four
 * nullable ones (consoleRepository, backupManager, terminalManager, container) may be absent, and
 * diagnose answers 503 while container is null.
 */
class HttpServerController(
    val port: Int,
    val config: AppContext,
    val androidContext: Context,
    val storageService: StorageService,
    val webSocketManager: WebSocketManager,
    val deviceInfoService: ModemDefaults,
    val networkService: NetworkService,
    val systemService: SystemService,
    val trafficService: TrafficService,
    val smsService: SmsService,
    val simService: SimService,
    val atCommandService: AtCommandService,
    val alertService: AlertService,
    val wifiService: WifiService,
    val configService: ConfigService,
    val updateService: UpdateService,
    val appService: AppService,
    val shellService: ShellService,
    val fileService: FileService,
    val mediaService: MediaService,
    val pairingGuard: PairingGuard,
    val pairingStore: ApprovalStore,
    val dlnaService: DlnaService,
    val pairingBlacklist: PairingRoutes2,
    val pairingApprovals: PairingApprovalHandler,
    val assets: WebAssetStore,
    val playlistManager: PlaylistManager,
    val smsNotifier: SmsNotifier,
    val dashboardService: DashboardService,
    val smsForwardService: SmsForwardService,
    val tunnelService: TunnelService,
    val webhookNotifier: WebhookNotifier,
    val speedTestService: SpeedTestService,
    val monitorService: MonitorService,
    val notificationService: NotificationService,
    val diagnosticService: DiagnosticService,
    val serviceController: ServiceController,
    val componentService: ComponentService,
    val cpuProbe: CpuProbe,
    val devicePlanService: DevicePlanService,
    val qosService: QosService,
    val downloadService: DownloadService,
    val consoleRepository: ConsoleHistoryRepository?,
    val taskScheduler: TaskScheduler,
    val backupManager: BackupConfigOwner?,
    val geoService: GeoService,
    val poetryService: PoetryService,
    val terminalManager: TerminalManager?,
    val weatherService: WeatherService,
    val appConfig: ConfigHolder2,
    val webAuthService: WebAuthService,
    val pairingService: PairingRoutes,
    val pairedDevices: DeviceService,
    val container: AppContainer?,
) {
    // For example "app-Ab12Cd.js" yields the match "-Ab12Cd.", while "app-Ab1.js" does not match,
    // having only three characters between the dash and the dot.
    companion object {
        /**
         * 匹配 token 样式的段（下划线/短横线前缀 + 至少 6 位字母数字 + 点）。
         */
        val tokenPattern = Regex("[_-][A-Za-z0-9]{6,}\\.")

    }

    // Null whenever no engine runs: set only by startServer, and reset to null by a failed start
    // or by stopServer.
    private var server: NettyApplicationEngine? = null

    /**
     * 按配对结果响应：成功时通知配对守卫并返回 success/message，失败时返回对应错误。
     */
    suspend fun respondPairResult(
        call: ApplicationCall,
        result: PairResult,
    ) {
        // Success answers with the default 200 and a success body; MissingPassword and
        // InvalidPassword both give 401 but with distinct error codes; PasswordLocked gives 429.
        when (result) {
            is PairSuccess -> {
                // The guard is told about the unpair before the reply is sent, keyed by the peer
                // address of the TCP connection itself, not by any forwarding header.
                pairingGuard.recordUnpair(call.request.local.remoteAddress)
                call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "message" to "Devices unpaired, re-entered pairing mode")))
            }

            is MissingPassword -> RequestHelpers.respondWithError(call, HttpStatusCode.Unauthorized, "MISSING_PASSWORD", "请输入配对密码", emptyMap())
            is InvalidPassword -> RequestHelpers.respondWithError(call, HttpStatusCode.Unauthorized, "INVALID_PASSWORD", "配对密码错误", emptyMap())
            is PasswordLocked -> RequestHelpers.respondWithError(call, HttpStatusCode.TooManyRequests, "PASSWORD_LOCKED", "Too many failed password attempts, retry later", emptyMap())
        }
    }

    @Suppress("UNCHECKED_CAST")
    val requestBodyLimitPlugin = createApplicationPlugin("RequestBodyLimit") {
        // The interceptor is cast to the onCall hook's function type, hence the suppressed
        // unchecked warning; it runs for every call because the plugin is installed at application
        // level in startServer.
        onCall(RequestSizeLimitInterceptor(this@HttpServerController, null) as suspend OnCallContext<Unit>.(ApplicationCall) -> Unit)
    }

    // Built once, when the controller is constructed, and shared by the stats, pairing, password
    // and cache routes, whereas the index, static, fingerprint and terminal handlers are created
    // anew on each call.
    private val routeHandler = RouteHandler(this)

    val callPlugin = createApplicationPlugin("CallTracking") { configureCallPlugin(this) }

    suspend fun PipelineContext<Unit, ApplicationCall>.respondHealth(call: ApplicationCall) = routeHandler.statsRoute(this)

    suspend fun PipelineContext<Unit, ApplicationCall>.serveIndex(call: ApplicationCall) = IndexPageHandler(this@HttpServerController).handle(this)

    suspend fun PipelineContext<Unit, ApplicationCall>.serveStaticAsset(call: ApplicationCall) = with(StaticAssetRoute(this@HttpServerController)) { handle() }

    // The pairing guard is handed on, so admission of realtime sessions is decided inside the
    // WebSocket manager rather than here.
    suspend fun handleRealtimeSocket(session: DefaultWebSocketServerSession) = webSocketManager.handleSession(session, pairingGuard)

    // A session the guard does not admit gets no handler, and the function returns at once, which
    // in Ktor ends the session.
    suspend fun handleTerminalSocket(session: DefaultWebSocketServerSession) { if (pairingGuard.admits(session)) TerminalSocketHandler(this)(session) }

    suspend fun PipelineContext<Unit, ApplicationCall>.pairingStatus(call: ApplicationCall) = routeHandler.pairingRoute(this)

    suspend fun PipelineContext<Unit, ApplicationCall>.unpairAll(call: ApplicationCall) = routeHandler.passwordRoute(this)

    suspend fun PipelineContext<Unit, ApplicationCall>.unpairDevice(call: ApplicationCall) = FingerprintAuthHandler(this@HttpServerController).handle(this)

    suspend fun PipelineContext<Unit, ApplicationCall>.updatePairingConfig(call: ApplicationCall) = pairingHandler(this@HttpServerController)

    suspend fun PipelineContext<Unit, ApplicationCall>.cacheStats(call: ApplicationCall) = routeHandler.cacheStatsRoute(this)

    suspend fun PipelineContext<Unit, ApplicationCall>.clearCache(call: ApplicationCall) = routeHandler.clearCacheRoute(this)

    /** The device profile comes with the modem's clients; until the start has them there is no container. */
    suspend fun PipelineContext<Unit, ApplicationCall>.diagnose(call: ApplicationCall) = container
        ?.let { with(DiagnoseRoute()) { collectDiagnostics(androidContext, it) } }
        ?: call.respondWithError(HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "device profile not available yet")

    suspend fun PipelineContext<Unit, ApplicationCall>.invalidateCache(call: ApplicationCall) = clearPattern(this)

    /** Logs each request before any guard runs. */
    fun PipelineContext<Unit, ApplicationCall>.logRequest() =
        AppLog.debug("HttpServer", "${call.request.httpMethod.value} ${call.request.uri} from ${call.request.local.remoteAddress}")

    /** Logs each answered call with its status and time taken. */
    fun trackCall(call: ApplicationCall) {
        // The start time is taken when trackCall runs, so the logged duration covers only what
        // happens after that point up to the send.
        val started = System.currentTimeMillis()
        // The interceptor sits on this call's own response pipeline and fires after each send;
        // status() is null when none was set, and the log then shows "null".
        call.response.pipeline.intercept(ApplicationSendPipeline.After) {
            AppLog.debug("HttpServer", "${call.request.httpMethod.value} ${call.request.uri} -> ${call.response.status()?.value} in ${System.currentTimeMillis() - started} ms")
        }
    }

    // Returns true only when the engine started and the loopback self-check connected; on every
    // other path it returns false with server left null.
    fun startServer(): Boolean {
        AppLog.info("HttpServer", "Starting HTTP server on port $port")
        return try {
            // Disable native transport before Netty auto-detection.
            // Must be set before embeddedServer() creates NettyApplicationEngine.
            System.setProperty("io.netty.transport.noNative", "true")
            System.setProperty("io.netty.noUnsafe", "true")

            server =
                embeddedServer(
                    Netty,
                    port = port,
                    host = "0.0.0.0",
                    configure = { ServerSetup(9).invoke(this) },
                    module = {
                        install(requestBodyLimitPlugin)
                        configureRoutes(this)
                    },
                ).start(wait = false)

            // Self-check the bound port before declaring the server started:
            // only a completed TCP connect to it counts as started.
            val reachable =
                runCatching {
                    Socket().use {
                        // Waits at most 3000 ms; any refusal or timeout throws, so runCatching
                        // maps it to false, and use closes the probe socket either way.
                        it.connect(InetSocketAddress("127.0.0.1", port), 3000)
                    }
                    true
                }.getOrDefault(false)

            if (!reachable) {
                AppLog.error(
                    "HttpServer",
                    "HTTP server self-check failed: port $port not accepting after start " +
                        "— treating as start failure",
                    null,
                )
                // stop(0, 500) means no grace period and at most 500 ms to shut down; any error
                // from stopping is dropped so that false is still returned.
                runCatching { server?.stop(0, 500) }
                server = null
                return false
            }

            AppLog.info("HttpServer", "HTTP server started on :$port (self-check ok)")
            // Value of the try expression, and so the method's result on the success path.
            true
        } catch (e: Exception) {
            AppLog.error("HttpServer", "Failed to start HTTP server: ${e.javaClass.name}: ${e.message}", e)
            // Release whatever the engine may already have bound.
            runCatching { server?.stop(0, 500) }
            server = null
            false
        }
    }

    /** Stops the engine, if one runs. */
    fun stopServer() {
        // With server null nothing is stopped; any error from stop is dropped, and the field is
        // cleared either way so a later startServer begins from null.
        runCatching { server?.stop(0, 500) }
        server = null
    }
}
