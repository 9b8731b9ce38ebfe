package com.garmevel.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.room.Room
import com.garmevel.UfiAxisCoreApplication
import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.api.websocket.WebSocketPushService
import com.garmevel.core.database.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.*
import java.io.File

/**
 * The foreground service that runs the app: it makes the app's singletons once and starts the HTTP
 * server on the port that the setting "port" gives.
 */
class BackendService : Service() {
    @JvmField val tag = "BackendService"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + BackendExceptionHandler(this, 1))
    private var database: AppDatabase? = null
    private var controller: HttpServerController? = null
    private var scheduler: DataScheduler? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startForeground(NOTIFICATION_ID, notification())
        val config = AppConfig.getInstance(this)
        val db = Room.databaseBuilder(this, AppDatabase::class.java, DATABASE_NAME).build()
        database = db
        lateinit var modem: ModemDefaults
        val holder = ConfigHolder2(config, ResponseCache { keys -> refetchCached(modem, keys) })
        val appContext = AppContext(holder)
        modem = ModemDefaults(appContext, GoformClient(GoformClient2(config)), ModemServices(this, AtChannel(config.ip, config.prefs.getInt("at_port", config.goformPort + 1))))
        val webSocketManager = WebSocketManager()
        val consoleDao = db.consoleHistoryDao()
        val console = ConsoleHistoryRepository(consoleDao, ConsoleHistoryStore(consoleDao, WebSocketBroadcast(webSocketManager)))
        val app = application as UfiAxisCoreApplication
        val registry = app.pairingRegistry
        val blacklistService = BlacklistService(config.prefs, registry, app.deviceBlacklist)
        val approvalStore = ApprovalStore(config.prefs)
        val pairingGuard = PairingGuard(registry, NonceCache(), blacklistService, approvalStore, config.prefs)
        val storage = StorageService(config.prefs)
        val server = HttpServerController(
            config.port, appContext, this, storage, webSocketManager, modem,
            NetworkService(modem), SystemService(modem), TrafficService(db), SmsService(), SimService(modem), AtCommandService(modem.services.hardware.atChannel, console.cache),
            AlertService(db.alertDao()), WifiService(modem), ConfigService(config, blacklistService), UpdateService(UpdateManager(this, AgentConfig(config.prefs))), AppService(PackageFreezer(this)), ShellService(console),
            FileService(this, holder.cache, webSocketManager, storage, storage::resolve), MediaService(this, config), pairingGuard, approvalStore, DlnaService(config), PairingRoutes2(blacklistService),
            PairingApprovalHandler(approvalStore, blacklistService), WebAssetStore(this, File(filesDir, "web")), PlaylistManager(File(filesDir, "playlists.json"), webSocketManager, MediaIndexStore(this)), SmsNotifier(),
            DashboardService(modem, db, this), SmsForwardService(), TunnelService(this) { AppLog.info(it.scene, "${it.title}: ${it.body}") }, WebhookNotifier(), SpeedTestService(),
            MonitorService(db, config), NotificationService(), DiagnosticService(), ServiceController(this), ComponentService(this),
            CpuProbe(), DevicePlanService(holder, db), QosService(), DownloadService(this) { AppLog.info(it.scene, "${it.title}: ${it.body}") }, console, TaskScheduler(), BackupConfigOwner(this, config),
            GeoService(), PoetryService(), TerminalManager(this, config.prefs), WeatherService(), holder, WebAuthService(WebUpdateManager(WebAssetStore(this, File(filesDir, "web")), UpdateManager(this, AgentConfig(config.prefs)), File(cacheDir, "web-update"))), PairingRoutes(pairingGuard),
            DeviceService(blacklistService), AppContainer.forModem(config, modem.client),
        )
        controller = server
        scheduler = DataScheduler(
            db, webSocketManager, config, SystemStatsReader(this), modem, ConnectionMonitor(modem),
            AlertNotifier(db.alertDao(), WebSocketPushService(webSocketManager), config), db.smsReadStateDao(), db.smsVerificationCodeDao(), true,
        ).also { it.applyColdCollectionState(true) }
        scope.launch {
            if (!server.startServer()) AppLog.error(tag, "HTTP server did not start on port ${config.port}")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        stopAll()
        super.onDestroy()
    }

    /** Stops the server and the service's work, and closes the database. */
    fun stopAll() {
        controller?.stopServer()
        controller = null
        scheduler?.let { s ->
            s.stopScheduler()
            // The stop's last flush (SchedulerStopTask, at most 5 s) finishes before the database closes.
            runBlocking { withTimeoutOrNull(6_000) { s.ioScope.coroutineContext[Job]?.children?.toList()?.joinAll() } }
        }
        scheduler = null
        scope.cancel()
        database?.close()
        database = null
    }

    private fun notification(): Notification {
        val channel = NotificationChannel(CHANNEL_ID, "UFI-AXIS Core", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle("UFI-AXIS Core")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .build()
    }

    companion object {
        const val DATABASE_NAME = "ufi_axis_core.db"
        private const val CHANNEL_ID = "backend"
        private const val NOTIFICATION_ID = 1
    }
}
