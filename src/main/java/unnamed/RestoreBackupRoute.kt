package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 恢复备份（mode=replace 为覆盖，其余按 merge） */
suspend fun PipelineContext<Unit, ApplicationCall>.restoreBackupRoute(device: BackupConfigOwner) {
    val mode = call.request.queryParameters["mode"]
    // Only the exact value "replace" overwrites; a missing, empty or other mode merges.
    val merge = mode != "replace"  // 非 replace 均按 merge
    // A null snapshot or decrypt result ends the handler with no response sent from here.
    val snapshot = device.loadBackup(call) ?: return
    // 解析与还原都放到后台调度器执行
    val routerNode = withContext(Dispatchers.Default) { device.unpackBackup(this@restoreBackupRoute, snapshot) } ?: return
    // The flag passed here is true only for replace mode.
    val outcome = withContext(Dispatchers.Default) { device.applyBackup(routerNode, !merge) }
    val modeStr = if (merge) "merge" else "replace"
    AppLog.warn("Backup", "备份恢复完成 mode=$modeStr applied=${outcome.applied.size} failed=${outcome.failed.size}")
    call.respond(
        ResponseFactory.toJsonElement(
            mapOf(
                "success" to true,
                "mode" to modeStr,
                "applied" to outcome.applied,
                "failed" to outcome.failed,
                "needs_restart" to outcome.needsRestart,
                "client_app" to device.codec.readClient(routerNode, "app"),
                "client_web" to device.codec.readClient(routerNode, "web")
            )
        )
    )
}
