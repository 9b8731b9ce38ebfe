package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import java.util.concurrent.atomic.AtomicBoolean

/** Refuses requests that must not run while an app update (download, install or upload) is in progress. */
object UpdateGuard {
    /** Set by the update flow for as long as it runs. */
    @JvmField val inProgress = AtomicBoolean(false)

    /** Answers 409 and returns true while an update runs; false lets the caller go on. */
    suspend fun checkNotInProgress(call: ApplicationCall): Boolean {
        if (!inProgress.get()) return false
        RequestHelpers.respondWithError(call, HttpStatusCode.Conflict, "UPDATE_IN_PROGRESS", "更新进行中（下载/安装/其他上传），请稍后重试", emptyMap())
        return true
    }
}
