/*
 * Builds parameter maps for access-point settings from a device config map, and sends goform
 * commands with an optional single fallback. The three builders read the same config keys and emit
 * snake_case keys in insertion order. sendCommand resolves the goform id through resolveCommand,
 * merges the command's params and dispatches on the transport ordinal. sendWithFallback wraps a
 * send function and retries once with command.fallback. detectChip reports whether WiFi is enabled
 * and which chip value to use.
 */
package unnamed

import java.util.Collections
import java.util.LinkedHashMap

class DeviceCommandHelper(
  val chip24g: Int,
) {
  companion object {
    /**
     * Config keys are copied only when present, while passphrase is always written.
     * ApBroadcastDisabled is written only if it parses as an int, so "1" gives 1 and "yes" is
     * omitted.
     */
    @JvmStatic fun buildPassphraseConfig(config: Map<String, String>, passphrase: String): LinkedHashMap<String, Any> =
      LinkedHashMap<String, Any>().apply {
        config["SSID"]?.let { put("ssid", it) }
        config["AuthMode"]?.let { put("auth_mode", it) }
        config["EncrypType"]?.let { put("encrypt_type", it) }
        put("passphrase", passphrase)
        config["ApBroadcastDisabled"]?.let {
          it.toIntOrNull()?.let { disabled ->
            put("broadcast_disabled", disabled)
          }
        }
        config["ChipIndex"]?.let { put("chip_index", it) }
      }

    @JvmStatic fun buildSsidConfig(config: Map<String, String>, ssid: String): LinkedHashMap<String, Any> =
      LinkedHashMap<String, Any>().apply {
        // The new ssid is trimmed and always written.
        put("ssid", ssid.trim())
        val auth = config["AuthMode"]
        if (auth != null) put("auth_mode", auth)
        val enc = config["EncrypType"]
        if (enc != null) put("encrypt_type", enc)
        // The WPA2PSK and CCMP defaults only decide openness and are never written. AuthMode
        // "WPA2PSK" with EncrypType "NONE" counts as open, so Password is omitted.
        val authMode = auth ?: "WPA2PSK"
        val encType = enc ?: "CCMP"
        val open = authMode == "OPEN" || encType == "NONE"
        if (!open) {
          config["Password"]?.let { put("passphrase", it) }
        }
        config["ApBroadcastDisabled"]?.let {
          it.toIntOrNull()?.let { disabled ->
            put("broadcast_disabled", disabled)
          }
        }
        config["ChipIndex"]?.let { put("chip_index", it) }
      }

    /**
     * Each explicit argument overrides the matching config entry. Unlike the other builders, this
     * one always writes broadcast_disabled, using 0 when neither the argument nor a parseable
     * config value is available.
     */
    @JvmStatic fun buildApConfig(
      config: Map<String, String>,
      ssid: String?,
      authMode: String?,
      encryptType: String?,
      passphrase: String?,
      maxStaNum: Int?,
      broadcastDisabled: Int?,
      chipIndex: String?,
    ): LinkedHashMap<String, Any> {
      val out = LinkedHashMap<String, Any>()
      // A non-null ssid argument wins even when it trims to an empty string.
      val finalSsid = ssid?.trim() ?: config["SSID"]?.trim()
      if (finalSsid != null) out["ssid"] = finalSsid
      val finalAuthMode = authMode ?: config["AuthMode"]
      if (finalAuthMode != null) out["auth_mode"] = finalAuthMode
      val finalEncryptType = encryptType ?: config["EncrypType"]
      if (finalEncryptType != null) out["encrypt_type"] = finalEncryptType
      val mode = finalAuthMode ?: "WPA2PSK"
      val enc = finalEncryptType ?: "CCMP"
      val open = mode == "OPEN" || enc == "NONE"
      if (!open) {
        val pass = passphrase ?: config["Password"]
        if (pass != null) out["passphrase"] = pass
      }
      if (maxStaNum != null) out["max_sta_num"] = maxStaNum
      val disabled = broadcastDisabled
        ?: config["ApBroadcastDisabled"]?.toIntOrNull()
        ?: 0
      out["broadcast_disabled"] = disabled
      val chip = chipIndex ?: config["ChipIndex"]
      if (chip != null) out["chip_index"] = chip
      return out
    }

    /**
     * Uses the builder's result when it returns a non-null String; otherwise it uses the static
     * goformId.
     */
    @JvmStatic fun resolveCommand(command: CommandSpec, args: Map<String, Any?>): String =
      command.builder?.invoke(args) as String? ?: command.goformId
  }

  suspend fun sendCommand(
    key: ConfigKey,
    command: CommandSpec,
    args: Map<String, Any?>,
    postForm: suspend (Map<String, Any?>) -> GoformResponse,
    sendGoform: suspend (Map<String, Any?>) -> String?,
    isSuccess: (String) -> Boolean,
    log: (String) -> Unit,
  ): ApplicationFailure {
    val params = LinkedHashMap<String, Any?>()
    // goformId is inserted first, so it leads the map. A params entry with the same key replaces
    // its value.
    params["goformId"] = resolveCommand(command, args)
    params.putAll(command.params.invoke(args) as Map<String, Any?>)
    // Ordinal 0 posts through postForm and maps its typed outcomes; ordinal 1 uses sendGoform's
    // raw string, where null means unreachable.
    return when (command.transport.ordinal) {
      0 -> {
        val outcome = postForm(params)
        // Only transport errors are logged; a lost session gets its own failure without a log
        // line.
        if (outcome is GoformError) {
          log("$key write unreachable: ${outcome.reason}")
        }
        when (outcome) {
          is GoformReply -> if (isSuccess(outcome.body)) Success else BadGatewayFailure
          is GoformSessionLost -> UnavailableFailure("\u8bbe\u5907\u540e\u53f0\u4f1a\u8bdd\u5df2\u5931\u6548\uff0c\u91cd\u65b0\u767b\u5f55\u540e\u4ecd\u672a\u53d7\u7406\u672c\u6b21\u8bbe\u7f6e\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
          is GoformError -> UnavailableFailure("\u4e0e\u8bbe\u5907\u540e\u53f0\u901a\u4fe1\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u8bbe\u5907\u5728\u7ebf\u540e\u91cd\u8bd5")
          else -> throw NoWhenBranchMatchedException()
        }
      }
      1 -> {
        val reply = sendGoform(params)
          ?: return UnavailableFailure("\u4e0e\u8bbe\u5907\u540e\u53f0\u901a\u4fe1\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u8bbe\u5907\u5728\u7ebf\u540e\u91cd\u8bd5")
        if (isSuccess(reply)) Success else BadGatewayFailure
      }
      else -> throw NoWhenBranchMatchedException()
    }
  }

  suspend fun sendWithFallback(
    key: ConfigKey,
    command: CommandSpec,
    args: Map<String, Any?>,
    log: (String) -> Unit,
    send: suspend (CommandSpec) -> ApplicationFailure,
  ): ApplicationFailure {
    val result = send(command)
    val ok = result is Success
    // The fallback is used only when the primary is not Success, and its result is returned
    // as-is, whatever it is.
    if (!ok) {
      val fallback = command.fallback
      if (fallback != null) {
        val primaryId = resolveCommand(command, args)
        // This label is used only for the log message.
        val status = when {
          ok -> "Ok"
          result is BadGatewayFailure -> "Failed/\u8bbe\u5907\u660e\u786e\u62d2\u7edd"
          result is UnavailableFailure -> "Unavailable/\u672a\u88ab\u53d7\u7406"
          result is Rejection -> "Rejected/\u53c2\u6570\u88ab\u62d2"
          else -> throw NoWhenBranchMatchedException()
        }
        val fallbackId = resolveCommand(fallback, args)
        log(
          key.toString() + " \u4e3b\u547d\u4ee4 " + primaryId + " \u672a\u6210\u529f\uff08" + status +
            "\uff09\uff0c\u6539\u53d1\u5907\u7528\u547d\u4ee4 " + fallbackId
        )
        // The fallback is tried only once, never its own fallback.
        if (fallback.fallback != null) {
          log(
            key.toString() + " \u7684\u5907\u7528\u547d\u4ee4 " + resolveCommand(fallback, args) +
              " \u81ea\u5df1\u8fd8\u767b\u8bb0\u4e86 fallback \u2014\u2014 \u5df2\u5ffd\u7565\uff1a\u515c\u5e95\u53ea\u8bd5\u4e00\u6b21\uff0c\u4e0d\u9012\u5f52"
          )
        }
        return send(fallback)
      }
    }
    return result
  }

  suspend fun detectChip(
    enabled: Boolean,
    readChip: suspend () -> String?,
    log: (String) -> Unit,
  ): Map<String, Any?> {
    // When disabled, the chip is never read and the map holds only value=false.
    if (!enabled) {
      return Collections.singletonMap("value", false)
    }
    val current = readChip()
    // A null result or any value outside WIFI_CHIPS is logged and replaced with "chip1".
    val chip = current?.takeIf { ApConfig.WIFI_CHIPS.contains(it) } ?: run {
      log(
        "\u6ca1\u8bfb\u5230\u5f53\u524d WiFi \u9891\u6bb5\uff08wifi_chip=" +
          (current ?: "\u7f3a\u5931") +
          "\uff09\uff0c\u6309 2.4G\uff08chip1\uff09\u5f00 WiFi \u2014\u2014 \u8bbe\u5907\u82e5\u5728 5G \u4f1a\u88ab\u5207\u5230 2.4G"
      )
      "chip1"
    }
    return mapOf("value" to true, "chip" to chip)
  }
}
