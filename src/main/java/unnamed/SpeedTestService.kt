package unnamed

/** The service behind the /api/speedtest routes; the group's handlers take it. */
class SpeedTestService
