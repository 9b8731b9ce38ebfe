package unnamed

/** The service behind the /api/network routes; the group's handlers take it. */
class NetworkService
