package unnamed

/** The device settings that ConfigWriter writes; ApConfig.entries says how each goes to the device. */
enum class ConfigKey {
    CONNECTION_MODE,
    USB_PORT,
    RESTART_SCHEDULE,
    FACTORY_RESET,
    BACKEND_PASSWORD,
    NETWORK_MODE,
    PPP_DIAL,
    WIFI_POWER,
    WIFI_SLEEP_IDLE_MINUTES,
    WIFI_ACL,
    WIFI_AP,
    WIFI_SWITCH,
    WIFI_BAND,
    LAN_DHCP,
    FLOW_CALIBRATION,
    PERFORMANCE_MODE,
    LED,
    ROAM,
    FOTA_AUTO_UPDATE,
    SAMBA,
    TRAFFIC_LIMIT,
    CELL_LOCK,
    SIM_SLOT,
}
