package unnamed

/** The service behind the /api/service routes; the group's handlers take it. */
class ServiceController
