/*
 * Accepts an APK sent as multipart form data and answers with its stored path or an error. handle
 * first claims the upload slot through tryBeginUpload, which refuses during a blocking manager
 * state or while another upload holds uploadInProgress, and otherwise publishes an UPLOADING
 * status. Parts go to an UploadPartHandler sharing the path, error and package-validity holders,
 * and finishUpload in finally releases every claimed slot.
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import io.ktor.util.reflect.typeInfo

/**
 * 接收 multipart 上传的 APK。
 * 先占用上传（tryBeginUpload），结束时无论成功与否都调用 finishUpload。
 */
class ApkUploadRoute(private val service: UpdateService) {

    suspend fun PipelineContext<kotlin.Unit, io.ktor.server.application.ApplicationCall>.handle() {
        val call = this.context
        val apkPath = ObjectHolder()
        val error = ObjectHolder()
        val invalidPkg = ResultSink2()

        // A refused claim answers 409 Conflict and returns before the try, so finishUpload is
        // never called for a slot this request did not hold.
        if (!tryBeginUpload()) {
            RequestHelpers.respondWithError(
                call,
                HttpStatusCode.Conflict,
                "UPDATE_IN_PROGRESS",
                "更新进行中（下载/安装/其他上传），请稍后重试",
                emptyMap()
            )
            return
        }
        try {
            val multipart = call.receiveNullable<MultiPartData>()
                ?: throw CannotTransformContentToTypeException(
                    typeInfo<MultiPartData>().kotlinType!!
                )
            multipart.forEachPart(UploadPartHandler(service, invalidPkg, apkPath, error))
        } catch (e: Exception) {
            AppLog.warn("UpdateRoutes", "upload multipart 异常: ${e.message}")
            error.value = e.message ?: "上传失败"
        } finally {
            // The success flag is simply whether a path was recorded, even if an exception was
            // caught after it was set.
            service.updateManager.finishUpload(error.value, apkPath.value, apkPath.value != null)
        }

        if (apkPath.value != null) {
            call.respond(ResponseFactory.toJsonElement(mapOf("ok" to true, "apk_path" to apkPath.value)))
        } else {
            // Both branches answer 400; only the error code differs, and the message falls back to
            // the same text when no error was recorded.
            val (code, status, msg) = if (invalidPkg.invalidPackage) {
                Triple("INVALID_PACKAGE", HttpStatusCode.BadRequest, error.value ?: "未收到 APK 文件")
            } else {
                Triple("BAD_REQUEST", HttpStatusCode.BadRequest, error.value ?: "未收到 APK 文件")
            }
            RequestHelpers.respondWithError(call, status, code, msg, emptyMap())
        }
    }

    // 更新（下载/安装）进行中或已有上传时拒绝；否则占用上传并切换到 UPLOADING 状态
    private fun tryBeginUpload(): Boolean {
        val manager = service.updateManager
        manager.trace("tryBeginUpload")
        if (manager.blockingStates().contains(manager.status.state)) {
            AppLog.info("UpdateManager", "tryBeginUpload 拒绝：更新进行中 (state=${manager.status.state})")
            return false
        }
        // compareAndSet checks and claims in one atomic step, so two concurrent requests cannot
        // both pass.
        if (!manager.uploadInProgress.compareAndSet(false, true)) {
            AppLog.info("UpdateManager", "tryBeginUpload 拒绝：已有上传占用")
            return false
        }
        val version = manager.status.currentVersion
        // A blank current version is published as 0.1.0, while latestVersion is carried over
        // unchanged.
        manager.publish(UpdateStatus(
            state = InstallState.UPLOADING,
            message = "正在接收 APK 上传...",
            currentVersion = if (version.isBlank()) "0.1.0" else version,
            latestVersion = manager.status.latestVersion
        ))
        return true
    }
}
