package unnamed

/** What aria2 answered to a submitted download: OkResult (its gid), an infoHash already held, or a failure. */
abstract class DownloadResponse {
    class DownloadPendingInfoHash(val infoHash: String?) : DownloadResponse()

    class DownloadFailure(val message: String?) : DownloadResponse()
}
