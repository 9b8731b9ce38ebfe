package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.put
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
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
    get("") { call.respond(DashboardRoutes.dashboard(service, service.pppStatus(), service.storage(), service.uptime()) as JsonElement) }
    get("/network") { call.respond(DashboardRoutes.networkStatus(service, service.pppStatus()) as JsonElement) }
    get("/identity") {
        val identity = DashboardRoutes.deviceIdentity(service) as JsonElement?
            ?: return@get call.respondWithError(HttpStatusCode.ServiceUnavailable, "UNAVAILABLE", "device identity not available")
        call.respond(identity)
    }
    get("/traffic") { call.respond(DashboardRoutes.trafficStats(service) as JsonElement) }
    // The summary is answered from the cache while its 3 s entry lasts.
    get("/summary") {
        val cached = synchronized(service.cache.lock) { service.cache.entries["summary"]?.takeIf { it.expiresAt > System.currentTimeMillis() } }
        if (cached != null) return@get call.respond(cached.value)
        @Suppress("UNCHECKED_CAST") val storage = service.storage() as Map<String, Any>
        @Suppress("UNCHECKED_CAST") val uptime = service.uptime() as Map<String, Any>
        coroutineScope {
            DeviceSummaryHandler(ResponseFactory.toJsonElement(storage), ResponseFactory.toJsonElement(uptime), service, this@get, storage, uptime).handle(this)
        }
    }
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
    get("/preferences") {
        call.respond(service.responseJson.encodeToJsonElement(MonitorPreferences.serializer(), MonitorConfigLoader.loadConfig(service.loader)))
    }
    put("/preferences") { with(MonitorPreferencesHandler(service.loader)) { handle() } }
    get("/metrics") { call.respond(ResponseFactory.toJsonElement(mapOf("tables" to collectMetrics(service.loader)))) }
    get("/history") { with(HistoryRoute(service)) { historyFromLoader() } }
    get("/history/cpu") { with(HistoryRoute(service)) { cpuHistory() } }
    get("/history/traffic") { with(HistoryRoute(service)) { trafficHistory() } }
    // One metric's series over [from, to] (ms, default the last 24 h) in buckets of bucket ms (default 5 min).
    get("/series/{metric}") {
        val to = call.queryParam("to")?.toLongOrNull() ?: System.currentTimeMillis()
        val from = call.queryParam("from")?.toLongOrNull() ?: (to - 24 * 3600_000L)
        val bucket = call.queryParam("bucket")?.toLongOrNull()?.takeIf { it > 0 } ?: 300_000L
        val metric = call.parameters["metric"].orEmpty()
        val points = HistorySeriesLoader(metric, service.loader, from, to, bucket).load()
        call.respond(JsonObject(mapOf("metric" to JsonPrimitive(metric), "points" to service.responseJson.encodeToJsonElement(ListSerializer(DownsampledPoint.serializer()), points))))
    }
}

fun Route.notificationRoutes(service: NotificationService) {
}

fun Route.downloadRoutes(service: DownloadService) {
}

fun Route.serviceRoutes(service: ServiceController) {
    // Answers first, then stops this instance; the detached shell starts it again.
    post("/restart") {
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "message" to "restarting")))
        FullRestart(service.context).invoke()
    }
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
    DebugLogRoutes(0).invoke(this)
}
