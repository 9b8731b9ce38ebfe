package unnamed

/** The service behind the /api/notify/sms routes; the group's handlers take it. */
class SmsNotifier
