package unnamed

/** The device capabilities that handlers check before they touch the device; [id] is their name in the API. */
enum class ChannelType(val id: String) {
    SMS("sms"),
    NETWORK_MODE("network_mode"),
    PERFORMANCE_MODE("performance_mode"),
    USB_DEBUG("usb_debug"),
    FOTA("fota"),
    SAMBA("samba"),
}

/** Throws (answered as an error by StatusPages) when the device profile lacks [channel]. */
fun requireCapability(capabilities: Set<ChannelType>, channel: ChannelType) {
    if (channel !in capabilities) throw UnsupportedOperationException("设备不支持 ${channel.id}")
}
