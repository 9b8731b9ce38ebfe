package unnamed

/** The service behind the /api/qos routes; the group's handlers take it. */
class QosService
