package unnamed

/** The service behind the /api/device routes; the group's handlers take it. */
class DeviceInfoService
