/*
 * Sends configuration writes to the device through GoformClient. Every entry point ends in
 * validateAndWrite, which looks up the field's entry in ApConfig.entries, runs that entry's
 * validator on the state map, and only then passes the write to the shared DeviceCommandHelper.
 * Single values are wrapped as the map {"value": value}. The Boolean variants reduce the resulting
 * ApplicationFailure with isAccepted().
 */
package unnamed

class ConfigWriter(private val settings: GoformClient, apConfig: ApConfig) {

    suspend fun writeValue(field: ConfigKey, value: Any?): Boolean = writeWithState(field, mapOf("value" to value))

    suspend fun writeWithState(field: ConfigKey, state: Map<String, Any?>): Boolean = validateAndWrite(field, state).isAccepted()

    suspend fun writeValueDirect(field: ConfigKey, value: Any?): ApplicationFailure = validateAndWrite(field, mapOf("value" to value))

    suspend fun validateAndWrite(field: ConfigKey, state: Map<String, Any?>): ApplicationFailure {
        // A field with no registered entry is logged and answered with BadGatewayFailure, and
        // nothing is sent.
        val fc = ApConfig.entries[field] ?: return run {
            AppLog.warn("GoformWrite", "zte-goform 未登记写入项 $field，忽略本次写入")
            BadGatewayFailure
        }
        // A null result means the state is accepted; any non-null text is returned as Rejection,
        // before any request is made.
        val rejection = fc.validator(state)
        if (rejection != null) {
            AppLog.warn("GoformWrite", "$field 参数被拒绝：$rejection")
            return Rejection(rejection)
        }
        val rm: (String) -> Unit = { AppLog.info("GoformWrite", it) }
        return writer.sendWithFallback(field, fc, state, rm) {
            writer.sendCommand(field, it, state, { p -> settings.postForm(p, true) }, settings::send, settings::isSuccessBody, rm)
        }
    }

    companion object {
        /**
         * The helper sits in the companion, so every ConfigWriter instance shares this one
         * DeviceCommandHelper.
         */
        private val writer = DeviceCommandHelper(22)
    }
}
