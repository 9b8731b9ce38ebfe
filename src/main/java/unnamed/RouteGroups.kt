package unnamed

import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/*
 * The /api route groups that configureRoutes mounts. Each registers the handlers of its group that are
 * built so far.
 */

fun Route.deviceRoutes(service: ModemDefaults) {
    post("/goform/query") { GoformQueryRoute(service).invoke(this) }
    post("/goform/set") { with(GoformSetRoute(service)) { invoke() } }
    get("/info") { handleDeviceInfo(service) }
    get("/settings") { handleDeviceSettings(service) }
    get("/lan") { handleDeviceLan(service) }
    get("/version") { handleDeviceVersion(service) }
    get("/qos") { handleDeviceQos(service) }
    post("/cell-lock") { suspendCoroutineUninterceptedOrReturn<Any?> { CellLockRouteHandler(service, null).invoke(this, Unit, it) } }
    post("/flow-calibration") { flowCalibrationRoute(service) }
    post("/data-limit") { TrafficLimitHandler(service).invoke(this) }
    get("/data-limit") { trafficLimitHandler(service) }
    post("/lan") { LanDhcpSaveRoute(service).invoke(this, Unit) }
    post("/dial-mode") { DialModeHandler(service)(this) }
    post("/usb-debug") { UsbDebugStatusHandler(service)(this, Unit) }
    post("/restart-schedule") { ScheduleSettingsHandler(service)(this, Unit) }
    post("/factory-reset") { FactoryResetHandler(service).handle(this) }
    post("/password") { PasswordChangeHandler(service).handle(this) }
    val toggles = DeviceFeatureToggleRoute(service)
    post("/performance-mode") { with(toggles) { performanceMode() } }
    post("/led") { with(toggles) { led() } }
    post("/roam") { with(toggles) { roam() } }
    post("/fota") { with(toggles) { fota() } }
    post("/samba") { with(toggles) { samba() } }
}

fun Route.networkRoutes(service: NetworkService) {
}

fun Route.systemRoutes(service: SystemService) {
}

fun Route.trafficRoutes(service: TrafficService) {
}

fun Route.smsRoute(service: SmsService) {
}

fun Route.simRoutes(service: SimService) {
}

fun Route.atRoutes(service: AtCommandService) {
}

fun Route.alertRoutes(service: AlertService) {
}

fun Route.wifiRoutes(service: WifiService) {
    val routes = WifiConfigRoutes(service)
    post("/enable", EnabledStatusRoute(routes))
    post("/ssid") { routes.connectRoute(this) }
    post("/password") { wifiPasswordRoute(routes) }
    post("/config") { wifiConfigRoute(routes) }
    post("/power") { WifiPowerLevelHandler(routes).handle(this) }
    get("/settings", SnapshotRoute(routes))
    get("/module-info") { routes.respondModuleInfo(call) }
    get("/qrcode", QrCodeRoute(routes))
    post("/sleep") { with(SleepTimeRoute(routes)) { invoke() } }
    post("/band", BandRoute(routes))
    get("/clients") { DeviceConfigHandler(routes).invoke(this, it) }
    get("/acl", AccessListRoute(routes))
    post("/acl/block", AccessBlockRoute(routes))
    post("/acl/unblock") { handleWhitelistRemove(routes) }
    post("/acl/clear") { AccessListRoute2(routes) }
}

fun Route.configRoutes(service: ConfigService) {
}

fun Route.updateRoutes(service: UpdateService) {
    post("/check") { appUpdateRoute(service) }
    get("/info") { UpdateCheckHandler(service)(this) }
    val status = MirrorStatusHandler(service)
    post("/update") { status.respondUpdateStatus(this) }
    get("/status") { status.refreshAndRespond(this) }
    get("/mirror") { status.respondMirrorConfig(this) }
    post("/reset") { status.resetAndRespond(this) }
    post("/verify") { ApkPathHandler(service)(this) }
    post("/upload") { with(ApkUploadRoute(service)) { handle() } }
}

fun Route.appRoutes(service: AppService) {
    get { RootStatsRoute(service) }
    post("/freeze") { with(PackageFreezeRoute(service)) { invoke() } }
    post("/unfreeze") { PackageUnfreezeHandler(service).handle(this) }
    post("/status") { PackageStatusHandler(service).handle(this) }
    post("/remove") { PackageNameHandler(service).handle(this) }
}

fun Route.shellCommandRoutes(service: ShellService) {
    post("/exec") { service.execute(call) }
}

fun Route.consoleRoutes(service: ConsoleHistoryRepository) {
    delete("/history") { service.clearChannel(this) }
    post("/history/import") { ImportRequestHandler(service).handle(this) }
}

fun Route.terminalRoutes(service: TerminalManager) {
    get("/status") { service.status(call) }
    post("/start") { service.start(call) }
}

fun Route.backupRoutes(service: BackupConfigOwner) {
    get("/config") { configRoute(service, this) }
    get("/state") { stateRoute(service, this) }
    post("/source") { BackupSourceHandler(service).handle(this) }
    post("/export") { service.handleCall(call) }
    post("/inspect") { service.backupSettings(this) }
    post("/restore") { restoreBackupRoute(service) }
}

fun Route.fileRoutes(service: FileService) {
    post("/stream") { MediaStreamHandler(service).handle(this) }
}

fun Route.storageRoutes(service: StorageService) {
}

fun Route.mediaRoutes(service: MediaService) {
}

fun Route.dlnaRoutes(service: DlnaService) {
}

fun Route.playlistRoutes(service: PlaylistManager) {
}

fun Route.dashboardRoutes(service: DashboardService) {
}

fun Route.smsForwardRoutes(service: SmsForwardService) {
}

fun Route.notifyWebhookRoutes(service: WebhookNotifier) {
}

fun Route.notifySmsRoutes(service: SmsNotifier) {
}

fun Route.taskRoutes(service: TaskScheduler) {
}

fun Route.ruleRoutes(service: TaskScheduler) {
}

fun Route.speedTestRoutes(service: SpeedTestService) {
}

fun Route.diagnosticRoutes(service: DiagnosticService) {
}

fun Route.cpuProbeRoutes(service: CpuProbe) {
}

fun Route.qosRoutes(service: QosService) {
}

fun Route.monitorRoutes(service: MonitorService) {
}

fun Route.notificationRoutes(service: NotificationService) {
}

fun Route.downloadRoutes(service: DownloadService) {
}

fun Route.serviceRoutes(service: ServiceController) {
}

fun Route.tunnelRoutes(service: TunnelService) {
}

fun Route.componentRoutes(service: ComponentService) {
}

fun Route.weatherRoutes(service: WeatherService) {
}

fun Route.poetryRoutes(service: PoetryService) {
}

fun Route.geoRoutes(service: GeoService) {
}

fun Route.sponsorRoutes(service: SponsorService) {
}

fun Route.permissionRoutes(service: PermissionService) {
}

/** The paths that RouteRegistrar3.java case 1 registers. */
fun Route.authRoutes(service: WebAuthService) {
    post("/check") { RouteResponder(service, 0)(this) }
    get("/status") { RouteResponder(service, 1)(this) }
    get("/version") { RouteResponder(service, 2)(this) }
    post("/update") { UpdateRoute(service)(this) }
    post("/rollback") { RollbackRoute(service)(this) }
    post("/clear") { ClearRoute(service)(this) }
}

fun Route.devicePlanRoutes(repository: PlanRepository, service: DevicePlanService) {
}

fun Route.debugLogRoutes() {
    route("/files") {
        get("/{name...}") { LogTailRoute().handle(this) }
    }
}
