package unnamed

/** The service behind the /api/sms-forward routes; the group's handlers take it. */
class SmsForwardService
