package unnamed

/** How a goform command goes out: 0 through postForm with typed outcomes, 1 through send (null reply = unavailable). */
enum class CommandTransport { POST_FORM, SEND }

/**
 * One settings write as a goform command: its goformId (or a [builder] that picks it from the
 * state), the [params] mapper from the state to the form fields, the [validator] (null = accepted,
 * else the rejection reason) and an optional [fallback] command tried once when this one fails.
 */
class CommandSpec(
    val goformId: String,
    val params: (Map<String, Any?>) -> Any?,
    val validator: (Map<String, Any?>) -> String? = { null },
    val builder: ((Map<String, Any?>) -> Any?)? = null,
    val transport: CommandTransport = CommandTransport.POST_FORM,
    val fallback: CommandSpec? = null,
)
