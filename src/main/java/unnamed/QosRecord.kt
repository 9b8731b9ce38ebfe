package unnamed

/**
 * One +CGEQOSRDP line: cid, QCI, then guaranteed, maximum and aggregate maximum bit rates (down, up) in
 * kbit/s; the rate is the AMBR when the line has it, else the MBR.
 */
object QosRecord {
    fun parse(line: String): Bearer? {
        val body = line.trim().takeIf { it.startsWith("+CGEQOSRDP:") }?.substringAfter(':') ?: return null
        val f = body.split(',').map { it.trim().toLongOrNull() }
        val cid = f.getOrNull(0) ?: return null
        val qci = f.getOrNull(1) ?: return null
        val down = f.getOrNull(6) ?: f.getOrNull(4) ?: 0L
        val up = f.getOrNull(7) ?: f.getOrNull(5) ?: 0L
        return Bearer(cid.toInt(), qci.toInt(), down, up)
    }
}

/** A rate in kbit/s as text ("150 Mbps", "512 Kbps"); null for no rate. */
fun Long.display(): String? = when {
    this <= 0L -> null
    this >= 1000L && this % 1000L == 0L -> "${this / 1000L} Mbps"
    this >= 1000L -> String.format(java.util.Locale.ROOT, "%.1f Mbps", this / 1000.0)
    else -> "$this Kbps"
}
