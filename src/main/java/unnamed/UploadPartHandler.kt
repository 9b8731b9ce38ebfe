package unnamed

import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider
import java.io.File
import java.util.zip.ZipFile

/** A value an upload's part handler sets for the route. */
class ObjectHolder {
    @Volatile var value: String? = null
}

/** Whether the upload's file was refused as no APK. */
class ResultSink2 {
    @Volatile var invalidPackage: Boolean = false
}

/**
 * Takes the file part of an APK upload into the update folder; [apkPath] gets its path once it is an APK
 * (a zip holding AndroidManifest.xml), else [invalidPkg] and [error] say why not. Other parts are dropped.
 */
class UploadPartHandler(
    private val service: UpdateService,
    private val invalidPkg: ResultSink2,
    private val apkPath: ObjectHolder,
    private val error: ObjectHolder,
) : suspend (PartData) -> Unit {
    override suspend fun invoke(part: PartData) {
        try {
            if (part is PartData.FileItem && apkPath.value == null) {
                val target = File(service.updateManager.uploadPath())
                target.parentFile?.mkdirs()
                part.streamProvider().use { input -> target.outputStream().use { input.copyTo(it) } }
                service.updateManager.packageSize = target.length()
                val isApk = runCatching { ZipFile(target).use { it.getEntry("AndroidManifest.xml") != null } }.getOrDefault(false)
                if (isApk) {
                    apkPath.value = target.absolutePath
                } else {
                    target.delete()
                    invalidPkg.invalidPackage = true
                    error.value = "上传的文件不是有效的 APK"
                }
            }
        } finally {
            part.dispose()
        }
    }
}
