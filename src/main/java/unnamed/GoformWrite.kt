package unnamed

import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * Settings writes straight through the goform client: the command from ApConfig.entries, checked by
 * its validator, sent once (with the client's own retries) and reported as an ApplicationFailure.
 */

suspend fun GoformClient.writeValue(key: ConfigKey, value: Any?): Any? {
    val params = Collections.singletonMap("value", value)
    return writeAndReport(key, params)
}

suspend fun GoformClient.writeAndReport(key: ConfigKey, params: Map<String, Any?>): Any? {
    val outcome = write(key, params)
    return outcome.isAccepted()
}

suspend fun GoformClient.writeString(key: ConfigKey, value: String): ApplicationFailure {
    val params = Collections.singletonMap("value", value)
    return write(key, params)
}

suspend fun GoformClient.write(key: ConfigKey, params: Map<String, Any?>): ApplicationFailure {
    val client = this
    val spec = ApConfig.entries[key]
    if (spec == null) {
        AppLog.warn(
            "GoformWrite",
            "zte-goform \u672a\u767b\u8bb0\u5199\u5165\u9879 " + key + "\uff0c\u5ffd\u7565\u672c\u6b21\u5199\u5165",
        )
        // An unregistered key is logged and reported as a no-op, not an error.
        return BadGatewayFailure
    }
    val rejection = spec.validator.invoke(params) as String?
    if (rejection != null) {
        AppLog.warn("GoformWrite", key.toString() + " \u53c2\u6570\u88ab\u62d2\u7edd\uff1a" + rejection)
        return Rejection(rejection)
    }
    val form = LinkedHashMap<String, Any?>()
    form["goformId"] = spec.goformId
    // Builder output goes in after goformId, so a builder key named goformId would replace it.
    form.putAll(spec.params.invoke(params) as Map<String, Any?>)
    val response = withContext(Dispatchers.IO) { client.postForm(form, true) } as GoformResponse
    return when (response) {
        is GoformReply -> if (GoformClient.isSuccessResult(response.body)) Success else BadGatewayFailure
        is GoformSessionLost -> UnavailableFailure("\u8bbe\u5907\u540e\u53f0\u4f1a\u8bdd\u5df2\u5931\u6548\uff0c\u91cd\u65b0\u767b\u5f55\u540e\u4ecd\u672a\u53d7\u7406\u672c\u6b21\u8bbe\u7f6e\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
        is GoformError -> {
            val reason = response.reason
            AppLog.warn("GoformWrite", key.toString() + " write unreachable: " + reason)
            UnavailableFailure("\u4e0e\u8bbe\u5907\u540e\u53f0\u901a\u4fe1\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u8bbe\u5907\u5728\u7ebf\u540e\u91cd\u8bd5")
        }
        else -> throw NoWhenBranchMatchedException()
    }
}
