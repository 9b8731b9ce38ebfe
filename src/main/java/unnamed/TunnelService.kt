package unnamed

/** The service behind the /api/tunnel routes; the group's handlers take it. */
class TunnelService
