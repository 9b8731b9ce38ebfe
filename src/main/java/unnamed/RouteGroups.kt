package unnamed

import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route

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
}

fun Route.networkRoutes(service: NetworkService) {
}

fun Route.systemRoutes(service: SystemService) {
    val status = StatusRoute(service)
    get("/zones") { status.zones(this) }
    get("/connections") { status.connections(this) }
    get("/traffic") { status.traffic(this) }
    get("/status") { status.status(this) }
    get("/capabilities") { status.capabilities(this) }
    get("/properties/{key}") { PropertyRoute(this).handle() }
    get("/selinux") { call.respond(ResponseFactory.toJsonElement(mapOf("mode" to readSelinuxMode()))) }
}

fun Route.trafficRoutes(service: TrafficService) {
    get("/stats") { TrafficStatsRoute(service).invoke(this) }
}

fun Route.smsRoute(service: SmsService) {
}

fun Route.simRoutes(service: SimService) {
}

fun Route.atRoutes(service: AtCommandService) {
}

fun Route.alertRoutes(service: AlertService) {
    get("") { AlertListHandler(service).invoke(this, it) }
    get("/stats") { TrafficStatsHandler(service).handle(this) }
}

fun Route.wifiRoutes(service: WifiService) {
}

fun Route.configRoutes(service: ConfigService) {
}

fun Route.updateRoutes(service: UpdateService) {
}

fun Route.appRoutes(service: AppService) {
}

fun Route.shellCommandRoutes(service: ShellService) {
}

fun Route.consoleRoutes(service: ConsoleHistoryRepository) {
    delete("/history") { service.clearChannel(this) }
    post("/history/import") { ImportRequestHandler(service).handle(this) }
}

fun Route.terminalRoutes(service: TerminalManager) {
}

fun Route.backupRoutes(service: BackupConfigOwner) {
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
    post("/ping") { PingRouteHandler(ToolRunner).invoke(this) }
    post("/tcp") { with(TcpConnectRoute(ToolRunner)) { invoke() } }
    post("/dns") { DnsLookupHandler(ToolRunner).invoke(this, it) }
    post("/probe") { service.probe(call) }
}

fun Route.cpuProbeRoutes(service: CpuProbe) {
    get("") { service.probe(call) }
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

fun Route.authRoutes(service: WebAuthService) {
}

fun Route.devicePlanRoutes(repository: PlanRepository, service: DevicePlanService) {
}

fun Route.debugLogRoutes() {
    route("/files") {
        get("/{name...}") { LogTailRoute().handle(this) }
    }
}
