package unnamed

/** The service behind the /api/traffic routes; the group's handlers take it. */
class TrafficService
