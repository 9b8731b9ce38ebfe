/*
 * Picks one device or modem query by its kind number. Kinds 0 to 4 map to fixed queries, and any
 * other value returns QoS info.
 */
package unnamed

class RouteContinuation2(
    private val kind: Int,
    private val owner: ModemDefaults,
) {
    suspend operator fun invoke(): Any =
        when (this.kind) {
            0 -> DeviceRoutes.getDeviceIdentity(owner)
            1 -> ModemRoutes.getUpstreamInfo(owner)
            2 -> DeviceRoutes.getNetworkModeSettings(owner)
            3 -> DeviceRoutes.getDeviceSettings(owner)
            4 -> DeviceRoutes.getVersionInfo(owner)
            else -> DeviceRoutes.getQosInfo(owner)
        }
}
