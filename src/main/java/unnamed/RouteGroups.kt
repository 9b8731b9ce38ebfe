package unnamed

import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.httpMethod
import io.ktor.util.pipeline.PipelineContext
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.put
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/*
 * The /api route groups that configureRoutes mounts. Each registers the handlers of its group.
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
    get("/status") { networkStatus(service) }
    post("/status") { with(StatusHandler(service)) { invoke() } }
    post("/mode") { NetworkPreferenceHandler(service, 0).handle(this) }
    post("/preference") { NetworkPreferenceHandler(service, 1).handle(this) }
    get("/neighbor-cells") { NeighborCellInfoRoute(service)(this, Unit) }
    get("/cell-info") { CellInfoHandler(service).handle(this) }
    get("/band-status") { handleBandStatus(this, service) }
    get("/band-info") { call.respond(BandLockReader(0, null, service).read() as JsonElement) }
    get("/band-lock") { call.respond(BandLockReader(1, null, service).read() as JsonElement) }
    post("/redial") { DialStatusHandler(service).handle(this) }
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
    val db = service.db
    val routes = SmsRuleValidator(service, SmsRuleEngine(db.smsRuleDao(), db.smsBlockedLogDao()), ChannelType.entries.toSet())
    // The messages of ?phone= (all when absent), newest first, at most ?limit= (default 50).
    get {
        val limit = call.queryParam("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 50
        call.respond(ResponseFactory.toJsonElement(mapOf("messages" to service.list(call.queryParam("phone"), limit))))
    }
    post("/send") { SendSmsHandler(routes).handle(this) }
    get("/count") { RootStatsTotalRoute(routes) }
    post("/read") { MarkReadHandler(routes).handle(this) }
    post("/delete-phone") { deleteByPhoneRoute(routes, this) }
    post("/delete") { BulkDeleteHandler(routes).handle(this) }
    post("/check-phone") { PhoneCodeHandler(routes)(this, Unit) }
    post("/rules") { AddSmsRuleHandler(routes)(this, Unit) }
    put("/rules/{id}") { handleSmsRuleUpdate(routes) }
    delete("/rules/{id}") { DeleteByIdRoute(routes) }
}

fun Route.simRoutes(service: SimService) {
    get { call.respond(service.simInfo()) }
    post("/slot") { switchSimSlot(service) }
}

fun Route.atRoutes(service: AtCommandService) {
    get("/status") { respondJson(call, service.status()) }
    post("/send") { sendAtCommand(service) }
}

fun Route.alertRoutes(service: AlertService) {
    get("") { AlertListHandler(service).invoke(this, it) }
    get("/stats") { TrafficStatsHandler(service).handle(this) }
}

fun Route.wifiRoutes(service: WifiService) {
    RouteRegistrar3(WifiConfigRoutes(service), 4).invoke(this)
}

fun Route.configRoutes(service: ConfigService) {
    // No SMS filter in the app keeps its own copy of the sms_filter_* settings, so there is nothing to sync.
    put { updateConfig(service.appConfig) { } }
    post("/restore-defaults") { RestoreDefaultConfigHandler(service).handle(this) }
}

fun Route.updateRoutes(service: UpdateService) {
    post("/check") { appUpdateRoute(service) }
    get("/info") { UpdateCheckHandler(service)(this) }
    val status = MirrorStatusHandler(service)
    post("/update") { status.startUpdate(this) }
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
    // The history, newest first, in the shape of /api/sms-forward/records: ?channel= (shell or at, default both),
    // ?limit= (default 50), and the cursor ?before_ts=&before_id= from the last row of the previous page.
    get("/history") {
        val limit = call.queryParam("limit")?.toIntOrNull()?.coerceIn(1, 200) ?: 50
        val records = service.dao.getPaged(call.queryParam("channel")?.ifBlank { null }, call.queryParam("before_ts")?.toLongOrNull(),
            call.queryParam("before_id")?.toLongOrNull() ?: Long.MAX_VALUE, limit)
        call.respond(ResponseFactory.toJsonElement(mapOf("records" to records)))
    }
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
    val disks = DiskRouteHandler(service)
    post("/stream") { MediaStreamHandler(service).handle(this) }
    get("/list") { DirectoryListHandler(service).handle(this) }
    get("/info") { with(FileInfoHandler(service)) { invoke() } }
    post("/read") { with(ReadHandler(service)) { handle() } }
    post("/write") { FileWriteRoute(service).handle(this) }
    post("/delete") { with(DeletePathHandler(service)) { invoke() } }
    post("/exists") { PathExistsHandler(service).handle(this) }
    post("/move") { RemoteMoveRoute(service).handle(this) }
    get("/search") { with(SearchHandler(service)) { handle() } }
    post("/zip") { ArchiveCreateRoute(service)(this, Unit) }
    post("/upload") { fileUploadRoute(service) }
    post("/upload/init") { UploadInitHandler(service)(this, Unit) }
    post("/upload/chunk") { service.receiveChunk(call) }
    post("/upload/complete") { UploadCompleteHandler(service).handle(this) }
    post("/upload/session") { disks.session(this) }
    post("/upload/retry") { handleUploadRetry(service) }
    get("/disks") { disks.listDisks(this) }
    get("/config") { disks.storageConfig(this) }
    get("/jobs") { disks.jobs(this) }
    post("/jobs/cancel") { disks.cancelJob(this) }
    post("/jobs/clear") { disks.removeJobs(this) }
}

fun Route.storageRoutes(service: StorageService) {
    get("") { call.respond(ResponseFactory.toJsonElement(mapOf("sources" to service.sources().map(service::describeSource)))) }
    post("") { ProtocolCheckHandler(service)(this) }
    post("/test", ConnectionTestHandler(service).handle)
    get("/{id}") { handleStorageSource(this, service) }
    post("/{id}/test") { StorageSourceHandler2(service).handle(this) }
    post("/{id}/test-config") { with(SourceTestRoute(service)) { invoke(Unit) } }
}

fun Route.mediaRoutes(service: MediaService) {
    get("/list") { mediaListRoute(service) }
    get("/dirs") { MediaTypeHandler(service).handle(this) }
    get("/groups") { getMusicListHandler(service, this) }
    put("/scan-dirs") { ScanDirsRoute(service).handle(this) }
    post("/scan") { ScanMediaHandler(service).handle(this) }
    get("/thumbnail") { thumbnailRoute(service) }
    get("/cover/{id}") { MediaCoverHandler(service).handle(this) }
    get("/video-info") { VideoInfoHandler(service)(this, Unit) }
    get("/subtitle") { SubtitleServeRoute(service).handle(this) }
    get("/related") { with(ListHandler(service)) { handle() } }
    get("/browse") { browseMedia(service) }
    post("/thumbs/prewarm") { ThumbPrewarmHandler(service).handle(this) }
    get("/thumbs/progress") { PrewarmStatusHandler(service).snapshot(call) }
    get("/permissions") { PrewarmStatusHandler(service).permissions(call) }
}

fun Route.dlnaRoutes(service: DlnaService) {
    get("/status") { call.respond(ResponseFactory.toJsonElement(service.status())) }
    post("/switch") {
        val enabled = call.receiveJsonObject()["enabled"]?.jsonPrimitiveOrNull?.booleanOrNull
            ?: return@post call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "enabled 必须是 true / false")
        call.respond(ResponseFactory.toJsonElement(service.setEnabled(enabled)))
    }
}

fun Route.playlistRoutes(service: PlaylistManager) {
    val record = BlacklistRoute(service)
    get("") { service.listPlaylists(this) }
    post("") { record.create(call) }
    get("/{id}") { record.lookup(call) }
    get("/{id}/exists") { BandLockHandler(service).handle(this, Unit) }
    put("/{id}") { NameUpdateHandler(service)(this) }
    post("/{id}/items") { PermissionRouteHandler(service).handle(this) }
    delete("/{id}/items") { RemovePathsRoute(service)(this, Unit) }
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
    get("/config") {
        val c = service.service.settings()
        respondJson(call, mapOf("enabled" to c.enabled, "smtp_host" to c.smtpHost, "smtp_port" to c.smtpPort, "smtp_user" to c.smtpUser,
            "smtp_pass_set" to c.smtpPass.isNotEmpty(), "smtp_from" to c.smtpFrom, "smtp_to" to c.smtpTo, "forward_dev_info" to c.forwardDevInfo,
            "scenes" to c.scenes, "min_level" to c.minLevel.wireName, "daily_limit" to c.dailyLimit))
    }
    put("/config") { smsConfigRouteCoroutine(service) }
    // The mail records, newest first: ?outcome= (sent/skipped/failed, default all), ?limit= (default 50), and the
    // cursor ?before_ts=&before_id= from the last row of the previous page.
    get("/records") {
        val limit = call.queryParam("limit")?.toIntOrNull()?.coerceIn(1, 200) ?: 50
        val records = service.service.records(call.queryParam("before_ts")?.toLongOrNull(), call.queryParam("before_id")?.toLongOrNull(),
            call.queryParam("outcome")?.ifBlank { null }, limit)
        call.respond(ResponseFactory.toJsonElement(mapOf("records" to records)))
    }
}

fun Route.notifyWebhookRoutes(service: WebhookNotifier) {
    RouteRegistrar3(service, 3).invoke(this)
}

fun Route.notifySmsRoutes(service: SmsNotifier) {
    get("/config") { call.respond(service.toResponseMap(service.store.load())) }
    put("/config") { SmsConfigHandler(service).handle(this) }
}

fun Route.taskRoutes(service: TaskScheduler) {
    ItemRoutes(service, 0).invoke(this)
}

fun Route.ruleRoutes(service: TaskScheduler) {
    ItemRoutes(service, 1).invoke(this)
}

fun Route.speedTestRoutes(service: SpeedTestService) {
    post("/run") { handleSpeedTest(service) }
    get("/recent") { RecentSpeedTestHandler(service).handle(this) }
    post("/upload") { with(SpeedTestUploadRoute(service)) { handle() } }
    get("/download") { RateLimitInterceptor(service).intercept(this) }
    post("/upload/proxy") { RateLimitInterceptor(service).intercept(this) }
}

/** A speed-test proxy call passed on to the speed-test server: a GET as its download (with the Range), else as its upload. */
suspend fun PipelineContext<Unit, ApplicationCall>.forwardRequest(service: SpeedTestService) {
    if (call.request.httpMethod == HttpMethod.Get) {
        val bytes = call.request.queryParameters["bytes"] ?: "${SampleCollector.DOWNLOAD_BYTES}"
        ProxyRangeResponder(service, java.net.URL("${service.baseUrl}/download?bytes=$bytes"), call.request.headers["Range"] ?: "", this).respond()
    } else {
        UploadStreamProxy(service, java.net.URL("${service.baseUrl}/upload"), this, WriteTarget()).proxy()
    }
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
    get("/status") {
        service.applyLimits()
        service.systemStatus(this)
    }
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
    get("/config") { call.respond(NotificationService.handler.encodeToJsonElement(NotificationConfig.serializer(), service.config.notificationConfig())) }
    put("/config") { with(NotificationConfigRoute(service)) { invoke(Unit) } }
    post("/read") { notificationsHandler(service) }
}

fun Route.downloadRoutes(service: DownloadService) {
    get { service.list(call) }
    post { service.add(call) }
    post("/{id}/pause") { service.pause(call) }
    post("/{id}/resume") { service.resume(call) }
    delete("/{id}") { service.remove(call) }
    post("/{id}/rename") { RenameDownloadHandler(service).invoke(call) }
    get("/{id}/files") { service.files(call) }
    get("/config") { service.getConfig(call) }
    put("/config") { service.saveConfig(call) }
}

fun Route.serviceRoutes(service: ServiceController) {
    // Answers first, then stops this instance; the detached shell starts it again.
    post("/restart") {
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "message" to "restarting")))
        FullRestart(service.context).invoke()
    }
    post("/background") { BackgroundToggleRoute(service.background).invoke(this, Unit) }
}

fun Route.tunnelRoutes(service: TunnelService) {
    get("/status") { StopTunnelsHandler(service, 0)(this, Unit) }
    post("/stop-all") { StopTunnelsHandler(service, 1)(this, Unit) }
    post("/unregister-all") { StopTunnelsHandler(service, 2)(this, Unit) }
    get("/frp") { StopTunnelsHandler(service, 4)(this, Unit) }
    post("/frp/stop") { StopTunnelsHandler(service, 3)(this, Unit) }
    post("/frp/{name}/stop") { StopTunnelsHandler(service, 9)(this, Unit) }
    post("/frp/{name}/force-stop") { TunnelStatusHandler(service, 0).handle(this) }
    get("/frp/{name}/config") { ConfigTomlRoute(service).handle(this) }
    put("/frp/{name}/config") { service.saveFrpConfig(call) }
    post("/frp/{name}/start") { service.startFrp(call) }
    get("/frp/{name}/logs") { service.logs(call, 0) }
    get("/cloudflare") { StopTunnelsHandler(service, 8)(this, Unit) }
    post("/cloudflare/stop") { StopTunnelsHandler(service, 7)(this, Unit) }
    post("/cloudflare/{name}") { with(TunnelSaveHandler(service)) { handle() } }
    post("/cloudflare/{name}/start") { TunnelStartHandler(service)(this, Unit) }
    post("/cloudflare/{name}/stop") { StopTunnelsHandler(service, 6)(this, Unit) }
    post("/cloudflare/{name}/force-stop") { TunnelStatusHandler(service, 1).handle(this) }
    delete("/cloudflare/{name}") { StopTunnelsHandler(service, 5)(this, Unit) }
    get("/cloudflare/{name}/logs") { service.logs(call, 1) }
    get("/{name}") { TunnelLookupHandler(service).handle(this) }
}

fun Route.componentRoutes(service: ComponentService) {
    get { componentListHandler(service) }
    post("/{id}/upload") { service.upload(call) }
}

fun Route.weatherRoutes(service: WeatherService) {
    RouteRegistrar3(service, 0).invoke(this)
}

fun Route.poetryRoutes(service: PoetryService) {
    get { with(PoetryRoute(service)) { handle() } }
    get("/config") { call.respond(ResponseFactory.toJsonElement(readPoetryConfig(service))) }
    put("/config") { PoetryConfigHandler(service).handle(this) }
}

fun Route.geoRoutes(service: GeoService) {
    get { call.respond(ResponseFactory.toJsonElement(GeoStatus.geoStatus(service.prefs, "cached").data)) }
    post("/detect") {
        GeoCheck.detect(service.prefs)
        call.respond(ResponseFactory.toJsonElement(GeoStatus.geoStatus(service.prefs, "detected").data))
    }
}

fun Route.sponsorRoutes(service: SponsorRoutes) {
    get {
        val list = service.current
        call.respond(ResponseFactory.toJsonElement(mapOf("source" to list.name, "updatedAt" to list.updatedAt,
            "sponsors" to list.sponsors, "count" to list.sponsors.size)))
    }
    post("/refresh") {
        service.refresh()
        val list = service.current
        call.respond(ResponseFactory.toJsonElement(mapOf("source" to list.name, "updatedAt" to list.updatedAt,
            "sponsors" to list.sponsors, "count" to list.sponsors.size)))
    }
}

fun Route.permissionRoutes(service: PermissionService) {
    get("/permissions") {
        @Suppress("UNCHECKED_CAST")
        val statuses = withContext(Dispatchers.IO, ContinuationLambda(service, null, 0) as suspend CoroutineScope.() -> List<PermissionRoutes.PermissionItem>)
        call.respond(ResponseFactory.toJsonElement(mapOf("permissions" to statuses.map { service.permissionToMap(it) })))
    }
    get("/permissions/report") {
        call.respond(ResponseFactory.toJsonElement(service.buildReport(withContext(Dispatchers.IO) { service.listPermissionStatuses() })))
    }
    post("/permissions/fix") { with(RouteCoroutine()) { autoRevokePermissions(service) } }
}

/** The paths that RouteRegistrar3.java case 1 registers. */
fun Route.authRoutes(service: WebAuthService) {
    RouteRegistrar3(service, 1).invoke(this)
}

fun Route.devicePlanRoutes(repository: PlanRepository, service: DevicePlanService) {
    get { trafficExpiry(repository, service) }
    post { updatePlan(service.appConfig.store.prefs) }
    put { updatePlan(service.appConfig.store.prefs) }
}

fun Route.debugLogRoutes() {
    DebugLogRoutes(0).invoke(this)
}
