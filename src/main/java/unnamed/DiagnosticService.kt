package unnamed

/** The service behind the /api/diagnostic routes; the group's handlers take it. */
class DiagnosticService
