package unnamed

object PropertyKeys {
    /** A system property name: letters, digits, dots and underscores. */
    val VALID_KEY = Regex("^[a-zA-Z0-9._]+$")
}

/** A system property and its value, empty when unset; null when getprop did not run. */
class SystemProperty(val key: String, val value: String?)

/** Reads the system property [key] with getprop (the probe's variant 2). */
suspend fun readProperty(key: String): SystemProperty = SystemProperty(key, ProbeCoroutine(2, key, 0).run() as String?)
