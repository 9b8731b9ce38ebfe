package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.launch

/**
 * Builds the responses for the update status, the log refresh,
 * the mirror configuration and the status reset.
 */
class MirrorStatusHandler(private val module: UpdateService) {

    /**
     * This getter reads module.updateManager on every access, so a replaced manager is picked up.
     */
    private val manager get() = module.updateManager

    /**
     * The launch returns at once, so the status in this response may not yet show any progress
     * from the update it just started.
     */
    suspend fun startUpdate(ctx: PipelineContext<Unit, ApplicationCall>) {
        // Start the update work in the manager's scope without waiting for it.
        manager.scope.launch { manager.update() }
        ctx.context.respond(ResponseFactory.toJsonElement(UpdateStatusMap.buildUpdateStatus(manager)))
    }

    suspend fun refreshAndRespond(ctx: PipelineContext<Unit, ApplicationCall>) {
        // Refresh the result from the log only while an install is running and the refresh is not blocked.
        if (manager.status.state == InstallState.INSTALLING &&
            !manager.isRefreshBlocked("refreshResultFromLogIfInstalling")) {
            manager.refreshResultFromLog()
        }
        // The status is returned whether or not the refresh ran.
        ctx.context.respond(ResponseFactory.toJsonElement(UpdateStatusMap.buildUpdateStatus(manager)))
    }

    suspend fun respondMirrorConfig(ctx: PipelineContext<Unit, ApplicationCall>) {
        val cfg = manager.config
        // The elvis repeats the default, so a null from getString still yields the same base.
        val publicBase = cfg.prefs.getString("update_mirror_base",
            "https://mirror.example/") ?: "https://mirror.example/"
        ctx.context.respond(ResponseFactory.toJsonElement(mapOf(
            "mode" to cfg.mode,
            "country" to cfg.country,
            "use_mirror" to MirrorPolicy.useMirror(cfg.mode, cfg.country),
            "mirror_prefixes" to MirrorPolicy.prefixes(publicBase)
        )))
    }

    suspend fun resetAndRespond(ctx: PipelineContext<Unit, ApplicationCall>) {
        // Reset the status to its defaults, then record the reset.
        manager.status = UpdateStatus(currentVersion = "0.1.0")
        manager.log("manual-reset")
        ctx.context.respond(ResponseFactory.toJsonElement(UpdateStatusMap.buildUpdateStatus(manager)))
    }
}
