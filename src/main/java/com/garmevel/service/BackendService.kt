package com.garmevel.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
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
        val agentConfig = AgentConfig(config.prefs)
        val updateManager = UpdateManager(this, agentConfig)
        val webAssets = WebAssetStore(this, File(filesDir, "web"))
        val storage = StorageService(config.prefs)
        val smsService = SmsService(modem, db)
        val webhookNotifier = WebhookNotifier(config.prefs)
        val smsNotifier = SmsNotifier(config.prefs, smsService)
        val smsForwardService = SmsForwardService(ForwardConfig(getSharedPreferences("sms_forward", MODE_PRIVATE), db.mailSendRecordDao(),
            { agentConfig.notificationConfig().historyMaxRows }, { agentConfig.notificationConfig().historyMaxAgeDays }))
        val notificationService = NotificationService(agentConfig, listOf(PushChannel(WebSocketPushService(webSocketManager)), smsForwardService.service, webhookNotifier, smsNotifier), db.alertDao())
        SystemStatus.notificationDispatcher = notificationService.dispatcher
        val nudger = ApprovalNudger({ BroadcastChangeTask(webSocketManager, 4).run() }, { approvalStore.statusOf(it) == "pending" }, { webSocketManager.connectionCount > 0 })
        approvalStore.onRequest = { request ->
            scope.launch { notifyPairingRequest(notificationService.dispatcher::emit, agentConfig, request) }
            scope.launch { nudger.runApprovalNudge(request.sid) }
        }
        val mediaService = MediaService(this, config)
        val fileService = FileService(this, holder.cache, webSocketManager, storage, storage::resolve)
        val dlna = DlnaService(config, mediaService, fileService.tokenStore)
        val blockedNotices = StateHolder()
        approvalStore.onBlocked = { request -> scope.launch { reportBlockedRequest(blockedNotices, notificationService.dispatcher, request) } }
        val server = HttpServerController(
            config.port, appContext, this, storage, webSocketManager, modem, NetworkService(modem), SystemService(modem, db), TrafficService(db), smsService,
            SimService(modem), AtCommandService(modem.services.hardware.atChannel, console.cache), AlertService(db.alertDao()), WifiService(modem),
            ConfigService(config, blacklistService), UpdateService(updateManager), AppService(PackageFreezer(this)), ShellService(console),
            fileService, mediaService, pairingGuard, approvalStore, dlna,
            PairingRoutes2(blacklistService), PairingApprovalHandler(approvalStore, blacklistService), webAssets,
            PlaylistManager(File(filesDir, "playlists.json"), webSocketManager, mediaService.store), smsNotifier, DashboardService(modem, db, this),
            smsForwardService, TunnelService(this) { notificationService.dispatcher.emit(it) }, webhookNotifier,
            SpeedTestService(config.prefs, db.speedTestDao(), SpeedTestNotifier(webSocketManager)), MonitorService(db, config), notificationService,
            DiagnosticService(), ServiceController(this), ComponentService(this), CpuProbe(), DevicePlanService(holder, db), QosService(config),
            DownloadService(this) { notificationService.dispatcher.emit(it) }, console, TaskScheduler(File(filesDir, "scheduler"), modem, webSocketManager),
            BackupConfigOwner(this, config), GeoService(GeoPrefs(config.prefs)), PoetryService(config.prefs, holder.cache),
            TerminalManager(this, config.prefs), WeatherService(config, holder.cache), holder,
            WebAuthService(WebUpdateManager(webAssets, updateManager, File(cacheDir, "web-update"))), PairingRoutes(pairingGuard),
            DeviceService(blacklistService), AppContainer.forModem(config, modem.client),
        )
        controller = server
        val smsRules = SmsRuleEngine(db.smsRuleDao(), db.smsBlockedLogDao())
        scheduler = DataScheduler(
            db, webSocketManager, config, SystemStatsReader(this), modem, ConnectionMonitor(modem),
            AlertNotifier(db.alertDao(), WebSocketPushService(webSocketManager), config, notificationService.dispatcher, BatteryMonitor(notificationService).warnings), db.smsReadStateDao(), db.smsVerificationCodeDao(), true,
        ).also {
            it.smsPoller = SmsCachePoller(it, smsService, agentConfig, db.smsVerificationCodeDao(), db.smsReadStateDao(),
                smsRules, notificationService.dispatcher)
            it.smsForwarder = SmsForwarder(smsService, smsRules, smsForwardService.service.prefs, notificationService.dispatcher)
            it.session = server.taskScheduler.ruleEngine
            server.serviceController.background = BackgroundServiceController(db, it, config, FunctionDispatch(it::applyColdCollectionState))
            it.attachDeviceEventWatcher(WifiClientWatcher(WifiService(modem), notificationService.state), notificationService.state)
            it.batteryReporter = notificationService.state
            it.attachTrafficAutoOffGuard(ScheduleService(config, MobileDataSwitch(modem.writer), notificationService.dispatcher, scope))
            it.applyColdCollectionState(config.prefs.getBoolean("background_service_enabled", true))
        }
        mediaService.broadcaster = ThumbProgressBroadcaster(webSocketManager)
        scheduler?.attachThumbPrewarmTask { PrewarmCache.scheduled(mediaService) }
        val initStart = SystemClock.elapsedRealtime()
        val watchdog = scope.launch { InitWatchdog().watchInitialization(this, this@BackendService, initStart) }
        scope.launch {
            if (!server.startServer()) AppLog.error(tag, "HTTP server did not start on port ${config.port}")
            watchdog.cancel()
        }
        scope.launch { AdbController.get(this@BackendService).startAdbChannel(BootReceiver.ADB_PORT) }
        scope.launch { checkGeoOnStartup(this@BackendService) }
        scope.launch { warmUpMediaIndex(mediaService, this@BackendService) }
        scope.launch { dlna.setRunning(dlna.status().enabled) }
        scope.launch { watchPlanExpiry(this@BackendService, PlanRepository(config.prefs), notificationService.dispatcher) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        stopAll()
        super.onDestroy()
    }

    /** Stops the server, the DLNA media server and the service's work, and closes the database. */
    fun stopAll() {
        controller?.stopServer()
        controller?.dlnaService?.setRunning(false)
        controller?.taskScheduler?.scope?.cancel()
        controller = null
        scheduler?.let { s ->
            s.stopScheduler()
            // The stop's last flush (SchedulerStopTask, at most 5 s) finishes before the database closes.
            runBlocking { withTimeoutOrNull(6_000) { s.ioScope.coroutineContext[Job]?.children?.toList()?.joinAll() } }
            // Then its loops end with the service, before the database closes.
            s.scheduler.cancel()
        }
        scheduler = null
        scope.cancel()
        database?.close()
        database = null
    }

    /** Shows [text] as the foreground notification's status line. */
    fun setStatus(text: String) {
        getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification(text))
    }

    private fun notification(status: String? = null): Notification {
        val channel = NotificationChannel(CHANNEL_ID, "garmevel", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle("garmevel")
            .setContentText(status)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .build()
    }

    companion object {
        const val DATABASE_NAME = "garmevel.db"
        private const val CHANNEL_ID = "backend"
        private const val NOTIFICATION_ID = 1
    }
}
