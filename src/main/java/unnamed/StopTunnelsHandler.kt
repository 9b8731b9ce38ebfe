/*
 * Serves several tunnel stop and cleanup endpoints from one handler, with the constructor's
 * caseIndex choosing the behaviour for each route instance. Most cases run StopTunnelsTask or
 * TunnelCleanupCoroutine on the IO dispatcher and return its result as JSON. The task index passed
 * is not always caseIndex: for example, case 3 runs task 4 and case 4 runs task 3. Cases 2, 6 and
 * the fallback instead stop cloudflared or frp entries in place on the calling coroutine. Every
 * reply is built with ResponseFactory.toJsonElement and sent through the private respond
 * extension.
 */
package unnamed

import kotlinx.serialization.json.JsonElement
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 按 caseIndex 分派的停止隧道接口处理。
 */
class StopTunnelsHandler(
    private val services: TunnelService,
    private val caseIndex: Int
) {
    suspend operator fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        // Any caseIndex outside 0 to 8 falls into the else branch, which stops one frp tunnel by
        // name.
        when (caseIndex) {
            0 -> {
                val snapshot = withContext(Dispatchers.IO) { StopTunnelsTask(services, 0).invoke() }
                context.respond(ResponseFactory.toJsonElement(snapshot))
            }
            1 -> {
                val result = withContext(Dispatchers.IO) { StopTunnelsTask(services, 1).invoke() }
                // Only a result equal to true counts as success. False, null or any other value
                // selects the failure message, while "success" still carries the raw result.
                val message = if (result == true) "All tunnels stopped" else "部分隧道进程强制停止失败，可能仍在运行"
                context.respond(
                    ResponseFactory.toJsonElement(mapOf("success" to result, "message" to message))
                )
            }
            2 -> {
                val cloudflaredContainer = services.tunnels.cloudflared
                // For each cloudflared entry, the lock is released while holding its monitor, and
                // then the entry is unregistered. hadJob is read before unregister, so the removal
                // check sees the job state from before unregistering. An entry is removed only if
                // it had a job and canRemove agrees.
                cloudflaredContainer.entries.values.forEach { entry ->
                    val resource = (entry as TunnelEntry).lock
                    synchronized(resource) { Locks.release(resource) }
                    val hadJob = entry.job != null
                    cloudflaredContainer.unregister(entry, true)
                    if (hadJob && entry.canRemove()) cloudflaredContainer.remove(entry)
                }
                val frpContainer = services.tunnels.frp
                // The frp entries go through the same sequence. This case replies success true
                // whatever happened to each entry.
                frpContainer.entries.values.forEach { entry ->
                    val resource = (entry as TunnelEntry).lock
                    synchronized(resource) { Locks.release(resource) }
                    val hadJob = entry.job != null
                    frpContainer.unregister(entry, true)
                    if (hadJob && entry.canRemove()) frpContainer.remove(entry)
                }
                context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
            }
            3 -> {
                val result = withContext(Dispatchers.IO) { StopTunnelsTask(services, 4).invoke() }
                val message = if (result == true) "All FRP tunnels stopped" else "部分 frpc 强制停止失败，进程可能仍在运行"
                context.respond(
                    ResponseFactory.toJsonElement(mapOf("success" to result, "message" to message))
                )
            }
            4 -> {
                val snapshot = withContext(Dispatchers.IO) { StopTunnelsTask(services, 3).invoke() }
                context.respond(ResponseFactory.toJsonElement(snapshot))
            }
            5 -> {
                // A missing "name" path parameter becomes an empty string, which is still passed
                // to the cleanup task.
                val name = context.context.parameters["name"] ?: ""
                val result = withContext(Dispatchers.IO) { TunnelCleanupCoroutine(services, name, 1).invoke() }
                context.respond(ResponseFactory.toJsonElement(mapOf("success" to result)))
            }
            6 -> {
                val name = context.context.parameters["name"] ?: ""
                val cloudflaredContainer = services.tunnels.cloudflared
                val trimmed = name.trim()
                // The lookup uses the trimmed name. When no entry matches, nothing is stopped and
                // the reply is still success true.
                val entry = cloudflaredContainer.entries[trimmed] as TunnelEntry?
                if (entry != null) {
                    val resource = entry.lock
                    synchronized(resource) { Locks.release(resource) }
                    val hadJob = entry.job != null
                    cloudflaredContainer.unregister(entry, true)
                    if (hadJob && entry.canRemove()) cloudflaredContainer.remove(entry)
                }
                context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
            }
            7 -> {
                val result = withContext(Dispatchers.IO) { StopTunnelsTask(services, 6).invoke() }
                val message = if (result == true) "All Cloudflare Tunnels stopped" else "部分 cloudflared 强制停止失败，进程可能仍在运行"
                context.respond(
                    ResponseFactory.toJsonElement(mapOf("success" to result, "message" to message))
                )
            }
            8 -> {
                val snapshot = withContext(Dispatchers.IO) { StopTunnelsTask(services, 5).invoke() }
                context.respond(ResponseFactory.toJsonElement(snapshot))
            }
            else -> {
                // Does the same as case 6, but against the frp container.
                val name = context.context.parameters["name"] ?: ""
                val frpContainer = services.tunnels.frp
                val trimmed = name.trim()
                val entry = frpContainer.entries[trimmed] as TunnelEntry?
                if (entry != null) {
                    val resource = entry.lock
                    synchronized(resource) { Locks.release(resource) }
                    val hadJob = entry.job != null
                    frpContainer.unregister(entry, true)
                    if (hadJob && entry.canRemove()) frpContainer.remove(entry)
                }
                context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
            }
        }
    }

    /**
     * Member extension that forwards the JSON element to the underlying call, so each branch can
     * reply through the pipeline context.
     */
    private suspend fun PipelineContext<Unit, ApplicationCall>.respond(element: JsonElement) {
        val call = this.context
        call.respond(element)
    }
}
