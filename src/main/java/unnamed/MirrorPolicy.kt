package unnamed

/** Which addresses an update download tries: the direct address and the one under each mirror prefix (update_mirror_base). */
object MirrorPolicy {
    fun useMirror(mode: String, country: String): Boolean = when (mode) {
        "mirror" -> true
        "direct" -> false
        else -> country.equals("CN", ignoreCase = true)
    }

    fun prefixes(publicBase: String): List<String> =
        listOf(publicBase.trim()).filter { it.isNotEmpty() }.map { if (it.endsWith("/")) it else "$it/" }

    /** The candidates in the order they are tried: mirrors first when the mirror is in use, else the direct address first. */
    fun mirrorUrls(config: AgentConfig, url: String): List<String> {
        if (url.isBlank()) return emptyList()
        val mirrored = prefixes(config.prefs.getString("update_mirror_base", "") ?: "").map { it + url }
        return if (useMirror(config.mode, config.country)) mirrored + url else listOf(url) + mirrored
    }

    /** The candidates for the update manifest, logged before a run fetches it. */
    fun fetch(config: AgentConfig): List<String> = mirrorUrls(config, config.updateUrl()).also {
        AppLog.info("UpdateManager", "update source candidates (mode=${config.mode}): $it")
    }
}
