package unnamed

/** The service behind the /api/sim routes; the group's handlers take it. */
class SimService
