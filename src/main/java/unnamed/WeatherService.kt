package unnamed

/** The service behind the /api/weather routes; the group's handlers take it. */
class WeatherService
