/*
 * Sets up the Ktor application for the controller. It intercepts requests for logging and installs
 * JSON content negotiation, a per-call plugin, WebSockets, CORS, status pages and compression. It
 * then declares every route. Health, public pairing, WebSocket, static-asset and media-stream
 * routes sit outside "/api". Every route under "/api" first passes through pairingGuard.verify.
 * Each feature gets its service from a controller property. Console, terminal and backup routes
 * are mounted only when their objects are non-null. configureCallPlugin adds an onCall hook that
 * passes each call to trackCall.
 */
package unnamed

import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.PluginBuilder
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.plugins.compression.Compression
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.routing.*
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket

/**
 * Ktor refuses to install the same plugin twice on one Application, so this should run once per
 * Application instance.
 */
internal fun HttpServerController.configureRoutes(application: Application) {
    // The Monitoring phase runs before the Plugins and Call phases, so logRequest sees every
    // request, including ones the /api guard stops.
    application.intercept(ApplicationCallPipeline.Monitoring) { logRequest() }
    application.install(ContentNegotiation) { configureJson() }
    // Installed before routing is declared, so its onCall hook wraps every route below, public or
    // guarded.
    application.install(callPlugin)
    application.install(WebSockets) { configureWebSockets() }
    application.install(CORS) { configureCors() }
    application.install(StatusPages) { configureStatusPages() }
    application.install(Compression) { configureCompression() }

    // Ktor ranks constant path segments above the "{path...}" tailcard, so "/health",
    // "/pairing/..." and the later "/media/stream" take precedence over serveStaticAsset even
    // though that tailcard is declared earlier.
    application.routing {
        get("/health") { respondHealth(call) }

        // Public pairing endpoints, reachable without a paired device
        route("/pairing") {
            get("/info") { pairingService.info(call) }
            // These handlers sit outside "/api", so pairingGuard does not run for them; the
            // handshake must work before a device is paired.
            post("/challenge") { pairingService.challenge(call) }
            post("/confirm") { pairingService.confirm(call) }
            post("/unpair") { pairingService.unpair(call) }
            post("/change-password") { pairingService.changePassword(call) }
            post("/request-approval") { pairingApprovals.requestApproval(call) }
            get("/approval-status") { pairingApprovals.approvalStatus(call) }
        }

        // WebSocket routes are also outside "/api", so the guard interceptor is not applied to
        // them here.
        webSocket("/ws/realtime") { handleRealtimeSocket(this) }
        webSocket("/ws/terminal") { handleTerminalSocket(this) }

        get("/") { serveIndex(call) }

        get("/{path...}") { serveStaticAsset(call) }

        // Every route declared inside this block, including the optional ones, inherits the
        // interceptor registered below.
        route("/api") {
            // Captured once at setup and shared by PermissionService and SponsorRoutes.
            val context = androidContext
            // This is registered at the Plugins phase on this route, so it runs before any handler
            // under /api on every request.
            intercept(ApplicationCallPipeline.Plugins) { pairingGuard.verify(this) }

            // ═════════════════════════════════════
            // 基础服务
            // ═════════════════════════════════════
            route("/pairing") {
                get("/status") { pairingStatus(call) }
                // Differs from the public "/pairing/unpair" above: this one is reached as
                // "/api/pairing/unpair" and passes the guard.
                post("/unpair") { unpairAll(call) }
                post("/unpair/{fingerprint}") { unpairDevice(call) }
                put("/config") { updatePairingConfig(call) }
            }
            route("/cache") {
                get("/stats") { cacheStats(call) }
                post("/clear") { clearCache(call) }
                post("/invalidate") { invalidateCache(call) }
            }
            get("/diagnose") { diagnose(call) }

            // ═════════════════════════════════════
            // 设备信息
            // ═════════════════════════════════════
            route("/device") { deviceRoutes(deviceInfoService) }
            route("/network") { networkRoutes(networkService) }
            // "/system" is mounted again further down for permissionRoutes; Ktor reuses the same
            // route node, so both sets of handlers share this prefix.
            route("/system") { systemRoutes(systemService) }
            route("/traffic") { trafficRoutes(trafficService) }

            // ═════════════════════════════════════
            // 短信
            // ═════════════════════════════════════
            route("/sms") { smsRoute(smsService) }
            route("/sim") { simRoutes(simService) }
            route("/at") { atRoutes(atCommandService) }
            route("/alerts") { alertRoutes(alertService) }
            route("/wifi") { wifiRoutes(wifiService) }
            route("/config") { configRoutes(configService) }
            route("/update") { updateRoutes(updateService) }
            route("/apps") { appRoutes(appService) }
            route("/shell") { shellCommandRoutes(shellService) }

            // ═════════════════════════════════════
            // 控制台增强
            // ═════════════════════════════════════
            consoleRepository?.let { repository ->
                route("/console") { consoleRoutes(repository) }
            }
            // When terminalManager is null, "/api/terminal" is never registered.
            terminalManager?.let { tm ->
                route("/terminal") { terminalRoutes(tm) }
            }
            backupManager?.let { bm ->
                route("/backup") { backupRoutes(bm) }
            }
            // ═════════════════════════════════════
            // 媒体 & 存储 & DLNA
            // ═════════════════════════════════════
            route("/files") { fileRoutes(fileService) }
            route("/storage") { storageRoutes(storageService) }
            route("/media") { mediaRoutes(mediaService) }
            route("/dlna") { dlnaRoutes(dlnaService) }
            route("/playlists") { playlistRoutes(playlistManager) }

            // ═════════════════════════════════════
            // 仪表盘 & 配对 & 通知
            // ═════════════════════════════════════
            route("/dashboard") { dashboardRoutes(dashboardService) }
            get("/pairing/devices") { pairedDevices.list(call) }
            // The {fingerprint} path parameter picks the paired device that the handler updates or
            // removes.
            patch("/pairing/devices/{fingerprint}") { pairedDevices.update(call) }
            delete("/pairing/devices/{fingerprint}") { pairedDevices.remove(call) }
            get("/pairing/blacklist") { pairingBlacklist.list(call) }
            post("/pairing/blacklist") { pairingBlacklist.add(call) }
            post("/pairing/blacklist/clear") { pairingBlacklist.clear(call) }
            delete("/pairing/blacklist/{fingerprint}") { pairingBlacklist.remove(call) }
            get("/pairing/approvals") { pairingApprovals.list(call) }
            // The {sid} path parameter identifies the pending approval request created through the
            // public "/pairing/request-approval".
            post("/pairing/approvals/{sid}/approve") { pairingApprovals.approve(call) }
            post("/pairing/approvals/{sid}/reject") { pairingApprovals.reject(call) }
            route("/sms-forward") { smsForwardRoutes(smsForwardService) }
            route("/notify/webhook") { notifyWebhookRoutes(webhookNotifier) }
            route("/notify/sms") { notifySmsRoutes(smsNotifier) }
            route("/tasks") { taskRoutes(taskScheduler) }
            // "/tasks" and "/rules" share one taskScheduler instance.
            route("/rules") { ruleRoutes(taskScheduler) }

            // ═════════════════════════════════════
            // 网络工具
            // ═════════════════════════════════════
            route("/speedtest") { speedTestRoutes(speedTestService) }

            // ═════════════════════════════════════
            // 调试 & 诊断
            // ═════════════════════════════════════
            route("/debug-logs") { debugLogRoutes() }
            route("/diagnostic") { diagnosticRoutes(diagnosticService) }
            route("/cpu-probe") { cpuProbeRoutes(cpuProbe) }
            // Built once when the routes are configured, from the preferences of
            // devicePlanService's app config. Every plan request then uses this single repository.
            val planRepository = PlanRepository(devicePlanService.appConfig.store.prefs)
            // This nests under the "/device" path that deviceRoutes also fills; Ktor merges both
            // into one "/api/device" subtree.
            route("/device/plan") { devicePlanRoutes(planRepository, devicePlanService) }
            route("/qos") { qosRoutes(qosService) }
            route("/monitor") { monitorRoutes(monitorService) }
            route("/notifications") { notificationRoutes(notificationService) }
            route("/downloads") { downloadRoutes(downloadService) }
            route("/service") {
                serviceRoutes(serviceController)
            }
            route("/tunnel") { tunnelRoutes(tunnelService) }
            route("/components") { componentRoutes(componentService) }

            // ═════════════════════════════════════
            // 天气 & 诗词 & 地理
            // ═════════════════════════════════════
            route("/weather") { weatherRoutes(weatherService) }
            route("/poetry") { poetryRoutes(poetryService) }
            route("/geo") { geoRoutes(geoService) }
            // Created once at setup from appConfig's preference store and the captured Android
            // context.
            val sponsorService = SponsorRoutes(AgentConfig(appConfig.store.prefs), context)
            route("/sponsors") { sponsorRoutes(sponsorService) }
            val permissionService = PermissionService(context)
            route("/system") { permissionRoutes(permissionService) }

            // ═════════════════════════════════════
            // 认证管理
            // ═════════════════════════════════════
            route("/web") { authRoutes(webAuthService) }
        }

        get("/media/stream") { fileService.streamMedia(call) }
    }
}

/**
 * Gives the plugin its onCall hook, which Ktor runs for each incoming call once the plugin is
 * installed, passing that call to trackCall.
 */
internal fun HttpServerController.configureCallPlugin(builder: PluginBuilder<Unit>) {
    builder.onCall { call -> trackCall(call) }
}
