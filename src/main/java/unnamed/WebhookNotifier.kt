package unnamed

/** The service behind the /api/notify/webhook routes; the group's handlers take it. */
class WebhookNotifier
