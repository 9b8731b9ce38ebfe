package unnamed

/** The service behind the /api/alerts routes; the group's handlers take it. */
class AlertService
