package unnamed

/** The service behind the /api/at routes; the group's handlers take it. */
class AtCommandService
