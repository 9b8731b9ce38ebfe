package unnamed

/** The app's self-update state; [packageSize] is the size an update upload announced, if any. */
class UpdateManager {
    @JvmField @Volatile var packageSize: Long? = null
}
