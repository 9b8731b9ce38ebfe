/*
 * Serves the paired-device routes. The list, update and remove entry points hand the call to
 * handleDeviceList with kinds 0, 1 and 2. The companion's rename and unpair handlers read a JSON
 * body and the fingerprint path parameter, then change the DeviceRegistry reached through the
 * BlacklistService. They answer a success map or an error.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond

/** The paired-device routes: list, rename (PATCH /{fingerprint}) and remove (DELETE /{fingerprint}). */
class DeviceService(val service: BlacklistService) {
    val registry: DeviceRegistry get() = service.registry

    suspend fun list(call: ApplicationCall) = handleDeviceList(0, call, this)

    suspend fun update(call: ApplicationCall) = handleDeviceList(1, call, this)

    suspend fun remove(call: ApplicationCall) = handleDeviceList(2, call, this)

    companion object {
        // Several path segments are joined with '/' and trimmed, and a missing parameter gives an
        // empty string.
        private fun fingerprintOf(call: ApplicationCall) = call.parameters.getAll("fingerprint")?.joinToString("/").orEmpty().trim()

        /** Renames the device to the body's device_name. */
        suspend fun handleDeviceAction(service: DeviceService, call: ApplicationCall) {
            // An unreadable body, bad JSON or a missing device_name all end as null. A name of
            // only spaces trims to empty. Each of these gets a 400.
            val name = runCatching { RequestHelpers.json.decodeFromString(RenameBody.serializer(), call.receiveText()) }.getOrNull()?.deviceName?.trim()
            if (name.isNullOrEmpty()) {
                call.respondWithError(HttpStatusCode.BadRequest, "BAD_REQUEST", "device_name required")
                return
            }
            // rename is false for an unknown fingerprint and also when the name is already the
            // same, because update reports only a changed list. Both cases answer 404.
            if (!service.registry.rename(fingerprintOf(call), name)) {
                call.respondWithError(HttpStatusCode.NotFound, "DEVICE_NOT_FOUND", "Device not paired")
                return
            }
            call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
        }

        /** Unpairs the device; with a pairing password set, the body's password must match. */
        suspend fun handleDeviceRequest(service: DeviceService, call: ApplicationCall) {
            val ip = call.request.local.remoteAddress
            // A bad body leaves password null, and checkPassword judges that together with the
            // client address.
            val password = runCatching { RequestHelpers.json.decodeFromString(DeleteBody.serializer(), call.receiveText()) }.getOrNull()?.password
            // Only an accepted password, or no password set, goes on to removal. Every other
            // outcome answers 401 or 429 and returns.
            when (service.service.checkPassword(password, ip)) {
                PasswordAccepted, PasswordNotSet -> Unit
                PasswordMissing -> return call.respondWithError(HttpStatusCode.Unauthorized, "MISSING_PASSWORD", "请输入配对密码")
                PasswordRejected -> return call.respondWithError(HttpStatusCode.Unauthorized, "INVALID_PASSWORD", "配对密码错误")
                PasswordLockedOut -> return call.respondWithError(HttpStatusCode.TooManyRequests, "PASSWORD_LOCKED", "Too many failed password attempts, retry later")
            }
            // remove is false when no device had this fingerprint, since the filtered list is then
            // unchanged.
            if (!service.registry.remove(fingerprintOf(call))) {
                call.respondWithError(HttpStatusCode.NotFound, "DEVICE_NOT_FOUND", "Device not paired")
                return
            }
            call.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
        }
    }
}
