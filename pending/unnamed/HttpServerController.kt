package unnamed

import android.content.Context
import com.garmevel.api.websocket.WebSocketManager
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.createApplicationPlugin
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.response.respond
import java.net.InetSocketAddress
import java.net.Socket

class HttpServerController(
    private val port: Int,
    private val config: AppContext,
    private val androidContext: Context,
    private val storage: Storage,
    private val webSocketManager: WebSocketManager,
    private val notifier: ModemDefaults,
    private val deviceRegistry: NeighborCellService,
    private val tokenStore: NeighborCellService,
    private val sessionRegistry: NeighborCellService,
    private val connectionRegistry: NeighborCellService,
    private val deviceInfo: DeviceInfoProvider,
    private val rateLimiter: ApiRoutes,
    private val eventBus: ToggleController,
    private val settingsStore: DashboardDataProvider,
    private val scheduler: RequestSender,
    private val clock: ApiRoutes,
    private val networkMonitor: NetworkMonitor,
    private val securityPolicy: DeleteService,
    private val keyStore: FileService,
    private val logStore: DashboardDataProvider,
    private val pairingGuardRef: PairingGuard,
    private val pairingStore: ApprovalStore,
    private val wifiController: DeviceService,
    private val portScanner: PairingRoutes2,
    private val sslState: ApprovalRoutes,
    private val httpClient: SpeedRequest,
    private val passwordStore: RequestSender,
    private val sessionManager: MailRoutes,
    private val policyProvider: PolicyProvider,
    private val updateChecker: SmsConfigModule,
    private val tunnelState: RequestSender,
    private val appUrlResolver: HttpConnector,
    serverComponent: ServerComponent,
    private val appPrefs: ToolRunner,
    private val deviceWatcher: DeviceWatcher,
    private val notificationHub: NeighborCellService,
    private val ioHandler: NeighborCellService,
    private val routeTable: BackgroundServiceController,
    private val fileProvider: FileProvider,
    private val timeSource: ApiRoutes,
    private val commandQueue: DeviceInfoSource,
    private val mediaStore: StorageService,
    private val cacheStore: DashboardDataProvider,
    private val dispatcher: ConsoleHistoryRepository,
    private val workerPool: TaskRunner,
    private val taskRunner: BackupConfigOwner,
    private val userStore: DashboardDataProvider,
    private val configLoader: FileRepository,
    private val continuation: PathRemover,
    private val stateFlow: WeatherDependencies,
    private val eventTracker: ConfigHolder2,
    private val rateMonitor: ApiRoutes,
    private val tokenBucket: StorageService
) {
    companion object {
        /**
         * 匹配 token 样式的段（下划线/短横线前缀 + 至少 6 位字母数字 + 点）。
         */
        val tokenPattern = ErrorPattern("[_-][A-Za-z0-9]{6,}\\.")

    }

    private var server: NettyApplicationEngine? = null

    /**
     * 按配对结果响应：成功时通知配对守卫并返回 success/message，失败时返回对应错误。
     */
    private suspend fun respondPairResult(
        call: ApplicationCall,
        result: ByteArrays,
    ) {
        when (result) {
            is PairSuccess -> {
                // Only a successful result reports the unpair for the caller's address; the
                // failure branches leave the guard untouched.
                pairingGuardRef.recordUnpair(call.request.local.remoteAddress)
                call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "message" to "Devices unpaired, re-entered pairing mode")))
            }

            is MissingPassword -> RequestHelpers.respondWithError(call, HttpStatusCode.Unauthorized, "MISSING_PASSWORD", "请输入配对密码", emptyMap())
            is InvalidPassword -> RequestHelpers.respondWithError(call, HttpStatusCode.Unauthorized, "INVALID_PASSWORD", "配对密码错误", emptyMap())
            is PasswordLocked -> RequestHelpers.respondWithError(call, HttpStatusCode.TooManyRequests, "PASSWORD_LOCKED", "Too many failed password attempts, retry later", emptyMap())
        }
    }

    val requestBodyLimitPlugin = createApplicationPlugin("RequestBodyLimit") { }

    fun startServer(): Boolean {
        AppLog.info("HttpServer", "Starting HTTP server on port $port")
        return try {
            // Disable native transport before Netty auto-detection.
            // Must be set before embeddedServer() creates NettyApplicationEngine.
            System.setProperty("io.netty.transport.noNative", "true")
            // Both properties are process-wide and remain set even if this start fails.
            System.setProperty("io.netty.noUnsafe", "true")

            server =
                embeddedServer(
                    Netty,
                    port = port,
                    host = "0.0.0.0",
                    configure = { },
                    module = {
                        install(requestBodyLimitPlugin)
                    },
                ).start(wait = false)

            // Self-check the bound port before declaring the server started:
            // only a completed TCP connect to it counts as started.
            val reachable =
                runCatching {
                    Socket().use {
                        // A refused connection or one exceeding the 3000 ms timeout throws, and
                        // runCatching turns that into false.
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
                // This is a grace period of 0 ms and a hard timeout of 500 ms. A failure while
                // stopping is swallowed so the method still reports false.
                runCatching { server?.stop(0, 500) }
                // Clearing the reference means no half-started engine is kept for later use.
                server = null
                return false
            }

            AppLog.info("HttpServer", "HTTP server started on :$port (self-check ok)")
            true
        } catch (e: Exception) {
            // Only Exception is caught, so an Error thrown during startup still propagates to the
            // caller.
            AppLog.error("HttpServer", "Failed to start HTTP server: ${e.javaClass.name}: ${e.message}", e)
            // Release whatever the engine may already have bound.
            runCatching { server?.stop(0, 500) }
            server = null
            false
        }
    }
}
