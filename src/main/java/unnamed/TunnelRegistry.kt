package unnamed

import com.garmevel.notify.NotifyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The tunnels of one kind ("frp" runs frpc on files/tunnels/frp/NAME.toml, "cloudflared" runs cloudflared on
 * files/tunnels/cloudflared/NAME.token): their configs, running processes, logs and last errors.
 */
class TunnelRegistry(
    val kind: String,
    val dir: File,
    private val binDir: File,
    private val scope: CoroutineScope,
    private val notify: suspend (NotifyEvent) -> Unit,
) {
    val entries: MutableMap<String, TunnelEntry> = ConcurrentHashMap()
    private val output = ConcurrentHashMap<String, ArrayDeque<String>>()
    private val errors = ConcurrentHashMap<String, String>()
    private val extension = if (kind == "frp") "toml" else "token"

    fun configFile(name: String) = File(dir, "$name.$extension")

    fun logFile(name: String) = File(dir, "$name.log")

    fun contains(name: String) = validName(name) && configFile(name).isFile

    /** The configured names (AppFileFilter kind 3 for .toml, 2 for .token). */
    fun names(): List<String> =
        dir.listFiles(AppFileFilter(if (kind == "frp") 3 else 2))?.map { it.nameWithoutExtension }?.sorted().orEmpty()

    fun lastError(name: String): String? = errors[name]

    fun recentOutput(name: String): String = output[name]?.let { synchronized(it) { it.takeLast(20).joinToString("\n") } }.orEmpty()

    fun bufferedLog(name: String): String = output[name]?.let { synchronized(it) { it.joinToString("\n") } }.orEmpty()

    private fun command(name: String): List<String> {
        val binary = File(binDir, if (kind == "frp") "frpc" else "cloudflared").takeIf { it.canExecute() }?.path
            ?: if (kind == "frp") "frpc" else "cloudflared"
        return if (kind == "frp") listOf(binary, "-c", configFile(name).path)
        else listOf(binary, "tunnel", "--no-autoupdate", "run", "--token", configFile(name).readText().trim())
    }

    /** Starts the tunnel's process; true when it is still running 1.5 s later. */
    fun start(name: String): Boolean {
        entries[name]?.let { if (it.process.isAlive) return true }
        val process = try {
            ProcessBuilder(command(name)).redirectErrorStream(true).start()
        } catch (e: Exception) {
            errors[name] = e.message ?: e.toString()
            return false
        }
        errors.remove(name)
        val entry = TunnelEntry(name, process)
        entries[name] = entry
        val lines = output.getOrPut(name) { ArrayDeque() }
        val log = logFile(name)
        Thread({
            log.bufferedWriter().use { writer ->
                // A stop closes the output under the reader ("Stream closed"): the reader ends there.
                try {
                    process.inputStream.bufferedReader().forEachLine { line ->
                        synchronized(lines) { lines.addLast(line); if (lines.size > 200) lines.removeFirst() }
                        writer.write(line); writer.newLine(); writer.flush()
                    }
                } catch (e: java.io.IOException) {
                    if (!entry.stopped) throw e
                }
            }
        }, "$kind-$name-log").apply { isDaemon = true }.start()
        entry.job = watch(entry)
        if (process.waitFor(1500, TimeUnit.MILLISECONDS)) {
            errors[name] = "exit code ${process.exitValue()}"
            entries.remove(name)
            return false
        }
        return true
    }

    /** Restarts a process that ended while registered, up to three times, then reports the failure. */
    private fun watch(entry: TunnelEntry): Job = scope.launch {
        var attempts = 0
        while (entries[entry.name] === entry) {
            val code = entry.process.waitFor()
            if (entries[entry.name] !== entry || entry.stopped) break
            attempts++
            errors[entry.name] = "exit code $code"
            if (attempts > 3) {
                entries.remove(entry.name)
                val label = if (kind == "frp") "FRP" else "Cloudflare Tunnel"
                notifyTunnelFailure(notify, "$label 隧道已停止", "[${entry.name}] 多次重启失败：exit code $code", kind, entry.name, attempts - 1, "exit code $code")
                break
            }
            synchronized(entry.lock) { (entry.lock as Object).wait(2000L * attempts) }
            if (entry.stopped) break
            entry.process = ProcessBuilder(command(entry.name)).redirectErrorStream(true).start()
        }
    }

    /** Stops the tunnel's process (forcibly when force or when it does not end in 3 s); true once it has ended. */
    fun unregister(entry: TunnelEntry, force: Boolean): Boolean {
        entry.stopped = true
        val process = entry.process
        if (force) process.destroyForcibly() else process.destroy()
        val ended = process.waitFor(3, TimeUnit.SECONDS) || process.destroyForcibly().waitFor(2, TimeUnit.SECONDS)
        if (ended) entry.job = null
        return ended
    }

    fun remove(entry: TunnelEntry) {
        entries.remove(entry.name, entry)
    }

    /** Stops and drops a running tunnel by name; true when none runs any more. */
    fun stop(name: String, force: Boolean): Boolean {
        val entry = entries[name.trim()] ?: return true
        synchronized(entry.lock) { Locks.release(entry.lock) }
        val ended = unregister(entry, force)
        if (ended) remove(entry)
        return ended
    }

    fun snapshot(): List<Map<String, Any?>> = (names() + entries.keys).distinct().sorted().map { name ->
        val entry = entries[name]
        mapOf(
            "name" to name, "kind" to kind, "configured" to contains(name), "running" to (entry?.process?.isAlive == true),
            "last_error" to lastError(name),
        )
    }

    companion object {
        private val NAME = Regex("[A-Za-z0-9_-][A-Za-z0-9_.-]{0,63}")

        @JvmStatic fun validName(name: String) = NAME.matches(name)

        /** A pasted token may come with its command ("cloudflared service install TOKEN"): the last word is the token. */
        @JvmStatic fun normalize(token: String): String = token.trim().split(Regex("\\s+")).last()

        /** Null when the token is a Cloudflare tunnel token (Base64 JSON with a, t and s), else what is wrong. */
        @JvmStatic fun validate(token: String): String? {
            if (token.isBlank()) return "token is required"
            val json = runCatching { Json.parseToJsonElement(String(Base64.getDecoder().decode(token))).jsonObject }.getOrNull()
                ?: return "token 不是有效的 Cloudflare Tunnel token"
            return if (listOf("a", "t", "s").all { it in json }) null else "token 缺少 a/t/s 字段"
        }
    }
}

/** One running tunnel process. */
class TunnelEntry(val name: String, @Volatile var process: Process) {
    val lock = Any()
    @Volatile var job: Job? = null
    @Volatile var stopped = false

    fun canRemove() = !process.isAlive
}

object Locks {
    /** Wakes whoever waits on the lock (a restart's back-off); call with the lock held. */
    fun release(lock: Any) = (lock as Object).notifyAll()
}
