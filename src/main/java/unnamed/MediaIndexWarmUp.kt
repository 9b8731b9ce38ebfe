package unnamed

import com.garmevel.service.BackendService
import kotlinx.coroutines.delay

// The media index is the media service's.
suspend fun warmUpMediaIndex(components: MediaAccessService, service: BackendService) {
    delay(8000L)
    val result = runCatching { components.store.refresh(true) }
    val error = result.exceptionOrNull()
    if (error != null) {
        AppLog.warn(service.tag, "\u5a92\u4f53\u7d22\u5f15\u542f\u52a8\u9884\u70ed\u5931\u8d25: " + error.message)
    }
}
