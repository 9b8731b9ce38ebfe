package unnamed

/** The outcome of a device write: accepted, or the reason it was not (Rejection lies beside it). */
interface ApplicationFailure {
    fun isAccepted(): Boolean
}

object Success : ApplicationFailure {
    override fun isAccepted() = true
}

class UnavailableFailure(@JvmField val reason: String) : ApplicationFailure {
    override fun isAccepted() = false
}

object BadGatewayFailure : ApplicationFailure {
    override fun isAccepted() = false
}
