package unnamed

import java.util.concurrent.ConcurrentHashMap

/** The service behind the /api/storage routes; the group's handlers take it. */
class StorageService {
    /** The configured sources by id. */
    val configs = ConcurrentHashMap<String, StorageSource>()

    /** The usable back end of each source by id. */
    val backends = ConcurrentHashMap<String, StorageProvider>()

    /** The configured sources. */
    fun sources(): List<StorageSource> = configs.values.sortedBy { it.id }
}
