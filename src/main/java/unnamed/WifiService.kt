package unnamed

/** The service behind the /api/wifi routes; the group's handlers take it. */
class WifiService
