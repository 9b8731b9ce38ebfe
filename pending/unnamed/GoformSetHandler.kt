package unnamed

// The rest of GoformSetHandler (its budgetedSend is in src/main/java/unnamed/GoformSetHandler.kt):
// the sends through ClientReadyChecker and TokenManagerHolder, which nothing here provides yet.
class GoformSetHandler(
    private val retryEnabled: Boolean,
    private val secure: Boolean,
) {
    suspend fun fetchResponse(params: Map<String, Any?>, client: ClientReadyChecker) =
        client.api.post(params, secure, retryEnabled)

    suspend fun useConnectionBlock(block: suspend () -> Any?, holder: TokenManagerHolder): Any? =
        holder.useConnection(
            secure,
            ConnectionBlockTask(null, block, holder, retryEnabled, secure),
        )
}
