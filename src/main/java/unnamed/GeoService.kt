package unnamed

/** The service behind the /api/geo routes; the group's handlers take it. */
class GeoService
