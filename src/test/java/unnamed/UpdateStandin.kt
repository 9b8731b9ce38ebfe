package unnamed

import java.net.ServerSocket
import java.net.Socket

/** Runs stubs/update_standin.py on a free port for a test; [prefs] point the app's update settings at it. */
class UpdateStandin {
    val port = ServerSocket(0).use { it.localPort }
    private val process: Process = ProcessBuilder("python3", "stubs/update_standin.py", "$port").inheritIO().start()

    init {
        for (i in 0 until 50) if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) break else Thread.sleep(100)
    }

    val prefs: Map<String, Any> = mapOf(
        "update_url" to "http://127.0.0.1:$port/manifest.json",
        "update_mirror_base" to "http://127.0.0.1:$port/mirror/",
        "update_source_mode" to "mirror",
    )

    fun stop() = process.destroy()
}
