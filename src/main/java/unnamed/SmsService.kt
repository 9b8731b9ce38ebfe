package unnamed

/** The service behind the /api/sms routes; the group's handlers take it. */
class SmsService
