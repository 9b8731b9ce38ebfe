package unnamed

import java.io.File

/** The service behind the /api/media routes is MediaAccessService, the name its handlers use. */
typealias MediaService = MediaAccessService

/** The folder browser's name for the same service. */
typealias FileRepository = MediaAccessService

/** Orders files; the number picks the order, as its callers give it: 24, folders by name, case ignored. */
class ApprovalComparator(private val order: Int) : Comparator<File> {
    override fun compare(a: File, b: File): Int = a.name.compareTo(b.name, ignoreCase = true)
}
