package unnamed

import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicReference

/** ttyd could not be started. */
class TtydException(message: String, cause: Throwable?) : Exception(message, cause)

/**
 * Starts ttyd (the web terminal server) on 127.0.0.1:17682 running a login shell, once:
 * [value] is the ttyd binary, [store] starts a process, [ref] the one running.
 */
@Suppress("UNCHECKED_CAST")
class TtydLauncher {
    @JvmField
    var value: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var ref: Any? = null

    constructor(ttydPath: String) {
        val launcher: (List<String>) -> Process = { ProcessBuilder(it).redirectErrorStream(true).start() }
        value = ttydPath
        store = launcher
        ref = AtomicReference<Process?>(null)
    }

    /**
     * Synchronized so two callers cannot both see no live process and start two servers on the
     * same port.
     */
    @Synchronized
    fun startTtyd(): Int {
        val processRef = ref as AtomicReference<Process?>
        val current = processRef.get()
        if (current != null && current.isAlive) {
            return 17682
        }
        // A dead process is cleared before a new one starts, and errors from force-killing it are
        // ignored.
        val old = processRef.getAndSet(null)
        if (old != null) {
            runCatching { old.destroyForcibly() }
        }
        val ttyd = File(value as String)
        // The binary must exist and be executable before any launch is attempted.
        if (!ttyd.exists() || !ttyd.canExecute()) {
            throw TtydException("ttyd 二进制不可用：${value as String}（未释放或无执行权限）", null)
        }
        val cmd = listOf(
            value as String,
            "-W", "-p", 17682.toString(), "-i", "127.0.0.1",
            "--max-clients", "4",
            "/system/bin/sh", "-l",
        )
        // The process is published before the port wait, so the failure path below can find it and
        // kill it.
        val proc = runCatching {
            val p = (store as (List<String>) -> Process).invoke(cmd)
            processRef.set(p)
            Runtime.getRuntime().addShutdownHook(Thread { p.destroyForcibly() })
            // The drain thread is a daemon, so it never keeps the JVM alive on its own.
            Thread(StreamDrainer(this, p), "ttyd-drain").apply { isDaemon = true }.start()
            waitForPort(p)
            17682
        }.getOrElse { e ->
            val started = processRef.get()
            // On any failure the started process is killed, the slot is cleared and the cause is
            // wrapped in a TtydException.
            if (started != null) {
                runCatching { started.destroyForcibly() }
            }
            processRef.set(null)
            throw TtydException("ttyd 启动失败：${e.message}", e)
        }
        return proc
    }

    @Throws(InterruptedException::class)
    fun waitForPort(process: Process) {
        // Polls for up to about 2 s, every 50 ms plus up to 200 ms per connect attempt. It fails
        // at once if the process exits.
        val deadline = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < deadline) {
            if (!process.isAlive) {
                error("ttyd 启动即退出，exit=${process.exitValue()}")
            }
            run {
                val open = try {
                    Socket().use { it.connect(InetSocketAddress("127.0.0.1", 17682), 200) }
                    true
                } catch (e: Throwable) {
                    false
                }
                if (open) return@waitForPort
            }
            Thread.sleep(50)
        }
        error("ttyd 端口 17682 2s 内未就绪")
    }

    /** Whether the started ttyd still runs. */
    fun isRunning(): Boolean = (ref as AtomicReference<Process?>).get()?.isAlive == true
}
