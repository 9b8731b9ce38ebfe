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
}
