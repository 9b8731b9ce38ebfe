package unnamed

import java.net.InetAddress

/** A name lookup through the system resolver: kind 0 gives every address of [host]. */
class ResolveHostTask(private val host: String, private val kind: Int) {
    fun invoke(): List<String> = when (kind) {
        0 -> InetAddress.getAllByName(host).mapNotNull { it.hostAddress }
        else -> throw IllegalArgumentException("resolve kind $kind")
    }
}
