package unnamed

/** The service behind the /api/monitor routes; the group's handlers take it. */
class MonitorService
