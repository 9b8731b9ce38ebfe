package unnamed

/** The service behind the /api/media routes is MediaAccessService, the name its handlers use. */
typealias MediaService = MediaAccessService
