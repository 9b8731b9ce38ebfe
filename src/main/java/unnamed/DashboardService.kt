package unnamed

/** The service behind the /api/dashboard routes; the group's handlers take it. */
class DashboardService
