package unnamed

/**
 * The app's container of singletons. It holds only what the routes built so far read: the settings
 * and the device profile in use.
 */
class AppContainer(val core: Core) {
    /** The app's core singletons. */
    class Core(val settings: AppConfig, val profiles: Profiles)

    /** The device profile in use: the selected device plugin, and how it was selected. */
    class Profiles(val plugin: Plugin, val selection: Any?)

    /** A device plugin, with the handler of the modem's goform fields. */
    class Plugin(val handler: Handler)

    /** The goform handler of a device plugin; it comes with the modem's goform normalization. */
    interface Handler {
        val normalizer: Normalizer

        /** How the profile's fields are covered by what the modem answers. */
        suspend fun fieldCoverage(): Any?
    }

    /** The goform field normalizer; [delegate] is the field profile in use, null while normalization is off. */
    interface Normalizer {
        val delegate: Any?

        suspend fun <T> withSession(block: suspend () -> T): T
    }

    /** The goform plugin's handler: the modem's field normalization, read over [client]'s login session. */
    class GoformHandler(private val client: GoformClient, private val normalization: FieldNormalization) : Handler {
        override val normalizer = object : Normalizer {
            override val delegate: Any? get() = normalization.first

            override suspend fun <T> withSession(block: suspend () -> T): T =
                if (client.session.ensureSession(false)) block() else throw IllegalStateException("goform login failed")
        }

        override suspend fun fieldCoverage(): Any? = normalization.describeNormalization { client.queryRaw(it) }
    }

    companion object {
        /**
         * The container for the modem at [client]: the zte-f50 plugin, whose goform profile normalizes fields
         * unless the setting field_normalization_enabled is false.
         */
        fun forModem(settings: AppConfig, client: GoformClient): AppContainer {
            val normalization = if (settings.prefs.getBoolean("field_normalization_enabled", true)) FieldNormalization(FieldProfile.DEFAULT) else FieldNormalization()
            // How the plugin was picked: the id in device_profile_id when it names this plugin or its profile
            val id = settings.prefs.getString("device_profile_id", "")?.trim() ?: ""
            val selection = when {
                id.isEmpty() -> "default"
                id.equals("zte-f50", ignoreCase = true) || id.equals("zte-goform", ignoreCase = true) -> "configured"
                else -> "fallback"
            }
            return AppContainer(Core(settings, Profiles(Plugin(GoformHandler(client, normalization)), selection)))
        }
    }
}
