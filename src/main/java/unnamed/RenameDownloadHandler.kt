package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

// 功能：重命名下载任务，并同步重命名对应的本地文件。
class RenameDownloadHandler(
    private val module: DownloadService
) {
    // 执行处理：
    // - 校验参数（文件名不允许包含分隔符）
    // - 若任务存在且文件真实存在：尝试 renameTo 到新路径并更新任务 path
    // - 同步把旧下载目录同名文件替换为新名，并更新 “.../新名” 的任务 path
    // - 持久化任务状态并返回 success
    suspend fun invoke(context: ApplicationCall) {
        val id = context.parameters["id"].orEmpty()
        val body = context.receiveJsonObject()
        val name = body["name"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val aria2 = module.internals

        val newName = name.trim()
        val task = aria2.tasks[id]
        // Separators are rejected so the new name stays in the same directory. A blank name or an
        // unknown id also returns 400 before any file or task is changed.
        if (newName.isBlank() || newName.contains("/") || newName.contains("\\") || task == null) {
            context.respondWithError(
                HttpStatusCode.BadRequest,
                "OPERATION_FAILED",
                "重命名失败",
                emptyMap()
            )
            return
        }

        val oldName = task.fileName
        val currentFile = File(task.savePath)
        if (currentFile.exists() && currentFile.isFile) {
            val parent = currentFile.parent
            if (parent != null) {
                val newFile = File(parent, newName)
                try {
                    // renameTo reports most failures by returning false, so path is updated only
                    // after a successful move.
                    if (currentFile.renameTo(newFile)) {
                        task.savePath = newFile.absolutePath
                    }
                } catch (_: Exception) {
                }
            }
        }

        // Files in the fixed download directory that carry the old task name are renamed here,
        // whatever task.savePath says.
        if (oldName.isNotBlank()) {
            val downloadDir = "/storage/emulated/0/Android/data/com.garmevel/files/Downloads"
            val oldDownloadFile = File(downloadDir, oldName)
            if (oldDownloadFile.exists()) {
                val newDownloadFile = File(downloadDir, newName)
                try {
                    oldDownloadFile.renameTo(newDownloadFile)
                } catch (_: Exception) {
                }
            }
            // This is a plain text suffix match. For example, ".../x/a.mp4" with old "a.mp4" and
            // new "b.mp4" becomes ".../x/b.mp4".
            if (task.savePath.endsWith(oldName)) {
                task.savePath = task.savePath.removeSuffix(oldName) + newName
            }
        }

        // The name changes last, so the persisted state holds the final name and path together.
        task.fileName = newName
        aria2.saveState()
        context.respond(ResponseFactory.toJsonElement(mapOf("success" to true)))
    }
}
