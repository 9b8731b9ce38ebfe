package unnamed

/** The service behind the /api/system routes; the group's handlers take it. */
class SystemService
