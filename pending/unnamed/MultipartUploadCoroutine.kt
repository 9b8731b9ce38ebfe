/*
 * Saves one uploaded multipart part at a time. A form field named "path" is kept in target.e
 * across calls, so it must arrive before the file part that uses it. A file part is streamed
 * through ZipTask into a temp file, moved to a path built from that stored value, and the
 * resulting path is recorded in pathVault.e.
 */
package unnamed

import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal class MultipartUploadCoroutine(
  private val target: ControlEndpoint,
  private val pathSanitizer: FileService,
  private val pathVault: ControlEndpoint,
  private val booleanVault: TokenRepository,
) {
  suspend operator fun invoke(part: PartData) {
    try {
      when (part) {
        is PartData.FormItem -> {
          if (part.name == "path") target.e = part.value
        }

        is PartData.FileItem -> {
          val inputName = part.originalFileName ?: "uploaded_file"

          // File.name drops any directory parts of the client's name, so "../x/a.txt" becomes
          // "a.txt".
          val fileName = File(inputName).name.ifBlank { "uploaded_file" }

          // The target directory comes from the "path" form field read earlier
          val relativePath = target.e as String?
          val folderPath =
            FileService.sanitizePath(relativePath)
              ?: throw IllegalArgumentException("Invalid target path")

          // This keeps everything before the last '/' in the sanitized path: "docs/old.txt" plus
          // "a.txt" gives "docs/a.txt".
          val finalPath = "${folderPath.substringBeforeLast('/')}/$fileName"
          // The combined path is checked again, because the file name was not part of the first
          // check.
          if (FileService.sanitizePath(finalPath) == null) {
            throw IllegalArgumentException("Invalid file path")
          }

          val tempFile = File.createTempFile("ufi_upload_", null)

          try {
            part.streamProvider().use { inputStream ->
              withContext(Dispatchers.IO) {
                ZipTask(tempFile, booleanVault, inputStream).invoke()
              }
            }

            val success =
              withContext(Dispatchers.IO) { FileMoveTask(File(finalPath), tempFile)() }

            if (!success) throw IllegalStateException("写入失败")

            pathVault.e = finalPath
          } catch (e: Exception) {
            // Drop the partially written temp file before rethrowing
            tempFile.delete()
            throw e
          }
        }

        else -> {}
      }
    } finally {
      // This runs for every part, including on failure.
      part.dispose()
    }
  }
}
