package unnamed

/** The service behind the /api/notifications routes; the group's handlers take it. */
class NotificationService
