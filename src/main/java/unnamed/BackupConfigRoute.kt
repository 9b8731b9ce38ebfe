/*
 * Serves two read-only JSON answers for backup setup. configRoute reports fixed backup limits and
 * whether the request arrived on a tunnel or LAN address. stateRoute reports the stored remote
 * backup source id and whether a passphrase is stored.
 */
package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun configRoute(owner: BackupConfigOwner, ctx: PipelineContext<Unit, ApplicationCall>) {
    val call = ctx.context
    val srcIp = call.request.local.localAddress
    // The check uses the local address the request arrived on, not the client's address. Any
    // address not matched against the owner's tunnel setting is reported as lan.
    val origin = if (isTunnelAddress(srcIp, owner.tunnelCheck())) "tunnel" else "lan"
    call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "format" to 1,
                    "origin" to origin,
                    "kdf_iterations" to 600000,
                    "max_iterations" to 5000000,
                    "min_passphrase_length" to 12,
                    "max_upload_bytes" to 8388608,
                    "plaintext_requires_ack" to true,
                    "sensitive_keys" to SettingsKeys.SENSITIVE.toList(),
                )
            )
    )
}

suspend fun stateRoute(owner: BackupConfigOwner, ctx: PipelineContext<Unit, ApplicationCall>) {
    val call = ctx.context
    val prefs = owner.storage.prefs
    // Only a boolean about the passphrase is sent. It is true just for a stored, non-blank value,
    // and the passphrase itself is not returned.
    call.respond(
            ResponseFactory.toJsonElement(
                mapOf(
                    "source_id" to prefs.getString("remote_backup_source_id", null)?.trim().orEmpty(),
                    "passphrase_set" to !prefs.getString("remote_backup_passphrase", null).isNullOrBlank(),
                )
            )
    )
}
